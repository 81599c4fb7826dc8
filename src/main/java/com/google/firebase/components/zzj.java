package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/**
 * Cached implementation of provider interface.
 *
 * <p>The cached instance value is propagated between different threads using the "double-checked
 * locking" algorithm.
 */
final class zzj< T > implements Provider< T >
{
	/**
	 * Sentinel meaning "not yet computed", so a factory result of null is still cached.
	 */
	private static final Object c = new Object();

	private volatile Object a = c;
	private volatile Provider< T > b;

	zzj( ComponentFactory< T > factory, ComponentContainer container )
	{
		this.b = () -> factory.create( container );
	}

	@SuppressWarnings( "unchecked" )
	@Override
	public final T get()
	{
		Object result = a;
		if ( result == c )
		{
			synchronized ( this )
			{
				result = a;
				if ( result == c )
				{
					result = b.get();
					a = result;

					// Drops the delegate so factory and container can be released. b is only read
					// while a still holds the sentinel.
					b = null;
				}
			}
		}
		return ( T ) result;
	}
}
