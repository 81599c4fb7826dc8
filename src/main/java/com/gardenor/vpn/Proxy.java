/*
 * Handles one raw IP packet read from the device. It parses the packet, picks out UDP DNS queries
 * and asks the Filter about the queried host. Allowed queries go unchanged to the configured DNS
 * server through the Forwarder, which keeps the original packet with the socket. Blocked queries
 * get an answer built here, returned as raw IP bytes for the caller to write back. toDevice builds
 * that answer by swapping the request's addresses and ports around the new payload.
 */
package com.gardenor.vpn;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.util.Locale;

import org.pcap4j.packet.IpPacket;
import org.pcap4j.packet.IpSelector;
import org.pcap4j.packet.IpV4Packet;
import org.pcap4j.packet.IpV6Packet;
import org.pcap4j.packet.Packet;
import org.pcap4j.packet.UdpPacket;
import org.pcap4j.packet.UnknownPacket;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.SOARecord;
import org.xbill.DNS.Section;

class Proxy
{
	private static final Name DEFAULT_DENY_AUTHORITY = Utils.nameOf( "deny.example." );
	/**
	 * The deny record is an SOA for deny.example. with a 5-second TTL and minimum; it goes into
	 * the authority section of blocked answers.
	 */
	private static final SOARecord DEFAULT_DENY = new SOARecord( DEFAULT_DENY_AUTHORITY, DClass.IN, 5, DEFAULT_DENY_AUTHORITY, DEFAULT_DENY_AUTHORITY, 0, 0, 0, 0, 5 );
	private final InetSocketAddress mDnsServer;
	private final Filter mFilter;
	private final Forwarder mForwarder;
	private final SOARecord mDeny;

	Proxy( final InetSocketAddress dnsServer, final Filter filter, final Forwarder forwarder )
	{
		this( dnsServer, filter, forwarder, DEFAULT_DENY );
	}

	Proxy( final InetSocketAddress dnsServer, final Filter filter, final Forwarder forwarder, final SOARecord deny )
	{
		mDnsServer = dnsServer;
		mFilter = filter;
		mForwarder = forwarder;
		mDeny = deny;
	}

	/**
	 * Returns the reply to write back to the device for a blocked query, else null.
	 */
	byte[] fromDevice( final byte[] buffer, final int size ) throws IOException
	{
		final IpPacket ip;
		try
		{
			// A parse failure, or a packet that is not an IpPacket, is caught, logged and dropped.
			ip = (IpPacket) IpSelector.newPacket( buffer, 0, size );
		}
		catch ( final Exception e )
		{
			Log.w( "Proxy", "unable to read packet size=" + size, e );
			return null;
		}

		final Packet ire = ip.getPayload();
		// Non-UDP traffic returns null and nothing is forwarded.
		if ( !( ire instanceof UdpPacket ) )
		{
			return null;
		}
		final UdpPacket udp = (UdpPacket) ire;

		if ( udp.getPayload() == null )
		{
			// An empty UDP payload is still sent as a zero-length datagram to the DNS server's
			// address. It uses the packet's own destination port rather than the configured one,
			// and no socket is kept.
			mForwarder.forward( new DatagramPacket( new byte[ 0 ], 0, 0, mDnsServer.getAddress(), udp.getHeader().getDstPort().valueAsInt() ) );
			return null;
		}

		final byte[] message = udp.getPayload().getRawData();
		final Message query;
		try
		{
			query = new Message( message );
		}
		catch ( final IOException e )
		{
			Log.w( "Proxy", "unable to read the dns message", e );
			return null;
		}

		// When query.getQuestion() yields null the packet is dropped without any reply.
		final Record q = query.getQuestion();
		if ( q == null )
		{
			return null;
		}

		// The name is printed without its trailing dot and lowercased with a fixed locale, so
		// 'Ads.Example.COM.' becomes 'ads.example.com' before filtering.
		final String host = q.getName().toString( true ).toLowerCase( Locale.US );

		if ( mFilter.allowed( host ) )
		{
			// The original DNS bytes are re-sent as they are, and passing ip keeps the request
			// packet alongside the socket.
			final DatagramPacket outbound = new DatagramPacket( message, 0, message.length, mDnsServer.getAddress(), mDnsServer.getPort() );
			mForwarder.forward( outbound, ip );
			return null;
		}
		else
		{
			// setFlag(0) sets the QR response bit in dnsjava's numbering, and rcode 0 is NOERROR.
			// With no answers plus the SOA, the reply reads as an empty result for the name.
			query.getHeader().setFlag( 0 );
			query.getHeader().setRcode( 0 );
			query.addRecord( mDeny, Section.AUTHORITY );
			final byte[] response = query.toWire();

			// The reply goes back to the device through the tunnel's loopback queue.
			return toDevice( response, ip );
		}
	}

	byte[] toDevice( final byte[] payload, final IpPacket request )
	{
		// The request must carry a UDP payload; fromDevice calls this only after checking for UDP.
		final UdpPacket ire = (UdpPacket) request.getPayload();
		final IpPacket.IpHeader header = request.getHeader();
		final UdpPacket.UdpHeader udp = ire.getHeader();
		final UdpPacket.Builder newUdp = new UdpPacket.Builder( ire );
		newUdp.srcAddr( header.getDstAddr() );
		newUdp.dstAddr( header.getSrcAddr() );
		newUdp.srcPort( udp.getDstPort() );
		newUdp.dstPort( udp.getSrcPort() );
		// Checksum and length are recomputed at build time, because the answer payload differs in
		// size from the query.
		newUdp.correctChecksumAtBuild( true );
		newUdp.correctLengthAtBuild( true );

		final UnknownPacket.Builder newPayload = new UnknownPacket.Builder();
		newPayload.rawData( payload );
		newUdp.payloadBuilder( newPayload );

		final Packet response;

		// Anything not IPv4 is treated as IPv6; the IPv6 header has no checksum, so only its
		// length is corrected.
		if ( request instanceof IpV4Packet )
		{
			final IpV4Packet v4Request = (IpV4Packet) request;
			final IpV4Packet.Builder v4Response = new IpV4Packet.Builder( v4Request );
			v4Response.srcAddr( v4Request.getHeader().getDstAddr() );
			v4Response.dstAddr( v4Request.getHeader().getSrcAddr() );
			v4Response.correctChecksumAtBuild( true );
			v4Response.correctLengthAtBuild( true );
			v4Response.payloadBuilder( newUdp );
			response = v4Response.build();
		}
		else
		{
			final IpV6Packet v6Request = (IpV6Packet) request;
			final IpV6Packet.Builder v6Response = new IpV6Packet.Builder( v6Request );
			v6Response.srcAddr( v6Request.getHeader().getDstAddr() );
			v6Response.dstAddr( v6Request.getHeader().getSrcAddr() );
			v6Response.correctLengthAtBuild( true );
			v6Response.payloadBuilder( newUdp );
			response = v6Response.build();
		}
		return response.getRawData();
	}
}
