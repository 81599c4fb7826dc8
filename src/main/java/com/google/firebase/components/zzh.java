package com.google.firebase.components;

import androidx.annotation.GuardedBy;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/** Java implementation of event bus. */
class zzh implements Publisher, Subscriber
{
	@GuardedBy("this")
	private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> a = new HashMap<>();
	/**
	 * Holding queue for early events; null means publish dispatches directly. Only a() sets it to
	 * null, and it is never restored.
	 */
	@GuardedBy("this")
	private Queue<Event<?>> b = new ArrayDeque<>();

	private final Executor c;

	zzh( Executor executor )
	{
		this.c = executor;
	}

	/**
	 * Returns all subscribers for given type.
	 */
	private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> b( Event<?> event )
	{
		final Map<EventHandler<Object>, Executor> handlers = a.get( event.getType() );
		if ( handlers == null )
		{
			return Collections.emptySet();
		}

		return handlers.entrySet();
	}

	/**
	 * Queues the event while events are still being held back, otherwise dispatches it to its handlers.
	 */
	@Override
	public void publish( Event<?> event )
	{
		Preconditions.checkNotNull( event );
		synchronized ( this )
		{
			// Checked under the lock so an event cannot be queued after a() has already taken and
			// cleared the queue.
			if ( b != null )
			{
				b.add( event );
				return;
			}
		}

		// Dispatch runs outside the lock, and iterates a live ConcurrentHashMap view, so handlers
		// registered meanwhile cause no ConcurrentModificationException.
		for ( Map.Entry<EventHandler<Object>, Executor> entry : b( event ) )
		{
			entry.getValue().execute( zzi.a( entry, event ) );
		}
	}

	/**
	 * Registers new subscriber.
	 */
	@Override
	public synchronized < T > void subscribe( Class<T> type, Executor executor, EventHandler<? super T> handler )
	{
		Preconditions.checkNotNull( type );
		Preconditions.checkNotNull( handler );
		Preconditions.checkNotNull( executor );

		if ( !a.containsKey( type ) )
		{
			a.put( type, new ConcurrentHashMap<EventHandler<Object>, Executor>() );
		}

		// Registering the same handler again for a type replaces its executor rather than adding a
		// second delivery.
		a.get( type ).put( ( EventHandler<Object> ) handler, executor );
	}

	/**
	 * Registers new subscriber using default executor.
	 */
	@Override
	public < T > void subscribe( Class<T> type, EventHandler<? super T> handler )
	{
		subscribe( type, c, handler );
	}

	/**
	 * Removes a subscriber; the type's entry goes once it has no handlers left.
	 */
	@Override
	public synchronized < T > void unsubscribe( Class<T> type, EventHandler<? super T> handler )
	{
		Preconditions.checkNotNull( type );
		Preconditions.checkNotNull( handler );

		if ( !a.containsKey( type ) )
		{
			return;
		}

		ConcurrentHashMap<EventHandler<Object>, Executor> handlers = a.get( type );
		handlers.remove( handler );
		if ( handlers.isEmpty() )
		{
			a.remove( type );
		}
	}

	/**
	 * Stops holding back events and publishes all that were queued so far.
	 */
	final void a()
	{
		final Queue<Event<?>> oldPendingEvents;
		synchronized ( this )
		{
			// The queue is swapped out under the lock and drained after it. Each event then goes
			// straight to dispatch, since b is already null.
			oldPendingEvents = b != null ? b : null;
			b = null;
		}

		if ( oldPendingEvents != null )
		{
			for ( Event<?> event : oldPendingEvents )
			{
				publish( event );
			}
		}
	}
}
