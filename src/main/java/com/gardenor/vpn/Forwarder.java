/*
 * Sends DNS query datagrams through sockets from the factory. When the query's original IP packet
 * is given, the socket is kept paired with it so an answer can be read and matched later. The
 * store is a FIFO list capped at 1024 entries, and each entry expires ttl milliseconds of uptime
 * after it was stored. get, iterator and size expose the list, and clear closes every socket.
 */
package com.gardenor.vpn;

import android.os.SystemClock;
import android.system.ErrnoException;
import android.system.OsConstants;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Iterator;
import java.util.LinkedList;

import org.pcap4j.packet.IpPacket;

class Forwarder
{
	private final LinkedList< Connection > mStore = new LinkedList<>();
	private final Factory< DatagramSocket > mFactory;
	private final int mTtl;

	Forwarder( Factory< DatagramSocket > factory, int ttl )
	{
		mFactory = factory;
		mTtl = ttl;
	}

	Forwarder( Factory< DatagramSocket > factory )
	{
		// The default lifetime is 10000 ms, so a stored connection counts as expired ten seconds
		// after it was added.
		this( factory, 10000 );
	}

	Forwarder()
	{
		this( Utils::getDatagramSocketQuietly );
	}

	private void add( DatagramSocket socket, IpPacket packet )
	{
		// The cap is applied before expiry: with 1024 entries stored, the oldest is closed
		// whatever its age.
		while ( mStore.size() >= 1024 )
		{
			Utils.closeQuietly( mStore.poll().socket );
		}
		// Expired entries are removed only from the head. Entries are added in time order and
		// share one ttl, so the first live entry means no older expired entry remains.
		while ( !mStore.isEmpty() && mStore.element().isExpired() )
		{
			Utils.closeQuietly( mStore.poll().socket );
		}
		mStore.add( new Connection( socket, packet, mTtl ) );
	}

	void clear()
	{
		for ( Connection connection : mStore )
		{
			Utils.closeQuietly( connection.socket );
		}
		mStore.clear();
	}

	void forward( @NonNull final DatagramPacket request ) throws IOException
	{
		forward( request, null );
	}

	Connection get( final int index )
	{
		return mStore.get( index );
	}

	@NonNull
	Iterator< Connection > iterator()
	{
		return mStore.iterator();
	}

	int size()
	{
		return mStore.size();
	}

	void forward( @NonNull final DatagramPacket request, @Nullable final IpPacket response ) throws IOException
	{
		final DatagramSocket socket = mFactory.create();
		try
		{
			socket.send( request );

			if ( response != null )
			{
				add( socket, response );
			}
			else
			{
				// With no packet to answer, nothing will read this socket, so it is closed right
				// after sending.
				Utils.closeQuietly( socket );
			}
		}
		catch ( final IOException e )
		{
			final Throwable cause = e.getCause();

			Utils.closeQuietly( socket );

			// Only an EPERM cause is rethrown; any other send failure is swallowed after the
			// socket is closed.
			if ( cause instanceof ErrnoException && ((ErrnoException) cause).errno == OsConstants.EPERM )
			{
				throw e;
			}
		}
	}

	static class Connection
	{
		/**
		 * Uptime does not jump when the wall clock is changed, so expiry is measured only in
		 * elapsed running time.
		 */
		private final long created = SystemClock.uptimeMillis();
		final DatagramSocket socket;
		final IpPacket packet;
		private final long ttl;

		Connection( DatagramSocket socket, IpPacket packet, long ttl )
		{
			this.socket = socket;
			this.packet = packet;
			this.ttl = ttl;
		}

		boolean isExpired()
		{
			return SystemClock.uptimeMillis() - created > ttl;
		}
	}
}
