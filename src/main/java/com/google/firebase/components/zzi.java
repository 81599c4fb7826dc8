/*
 * Wraps one handler entry and one event as a Runnable, so an executor can later call the entry
 * key's handle method with that event.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.Map;

final class zzi implements Runnable
{
	private final Map.Entry e;
	private final Event f;

	private zzi( Map.Entry entry, Event event )
	{
		this.e = entry;
		this.f = event;
	}

	public static Runnable a( Map.Entry entry, Event event )
	{
		return new zzi( entry, event );
	}

	@Override
	public final void run()
	{
		( ( EventHandler ) e.getKey() ).handle( f );
	}
}
