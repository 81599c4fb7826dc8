// In the VPN library's package: the packet path (Proxy, Forwarder) is package-private.
package com.gardenor.vpn

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import androidx.appcompat.widget.SwitchCompat
import com.gardenor.vpn.tracker.TrackerUpdater
import com.google.android.material.tabs.TabLayout
import gardenor.AppTest
import gardenor.R
import gardenor.api.SessionManager
import gardenor.service.TrackerFilterService
import gardenor.ui.home.HomeActivity
import gardenor.ui.home.TabManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.pcap4j.packet.IpV4Packet
import org.pcap4j.packet.IpV4Rfc1349Tos
import org.pcap4j.packet.UdpPacket
import org.pcap4j.packet.UnknownPacket
import org.pcap4j.packet.namednumber.IpNumber
import org.pcap4j.packet.namednumber.IpVersion
import org.pcap4j.packet.namednumber.UdpPort
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import org.xbill.DNS.DClass
import org.xbill.DNS.Message
import org.xbill.DNS.Name
import org.xbill.DNS.Record
import org.xbill.DNS.Section
import org.xbill.DNS.Type
import java.net.DatagramPacket
import java.net.Inet4Address
import java.net.InetAddress
import java.io.File
import java.io.FileDescriptor
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

/** The tun device is the platform's: the builder hands out a plain file, and the loop that would read it
 * waits until it is stopped; the test feeds packets to Proxy in its place. */
@Implements(android.net.VpnService.Builder::class)
class ShadowVpnBuilder {
    /**
     * Robolectric injects the real builder. Each shadowed setter returns it unchanged, so chained
     * calls keep working while addresses, routes, DNS servers and disallowed apps are dropped.
     */
    @RealObject lateinit var real: android.net.VpnService.Builder
    @Implementation fun addDisallowedApplication(name: String): android.net.VpnService.Builder = real
    @Implementation fun addAddress(address: String, prefix: Int): android.net.VpnService.Builder = real
    @Implementation fun addRoute(address: String, prefix: Int): android.net.VpnService.Builder = real
    @Implementation fun addDnsServer(address: String): android.net.VpnService.Builder = real
    /**
     * Each call creates a new temporary file with the prefix "tun" and opens it read-write as the
     * descriptor.
     */
    @Implementation fun establish(): ParcelFileDescriptor = object : ParcelFileDescriptor(
        ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)) {
        override fun close() {} // the host JVM cannot close a device descriptor the Android way
    }
}

@Implements(Tunnel::class, isInAndroidSdk = false)
class ShadowTunnel {
    /**
     * run blocks its thread and returns quietly once the thread is interrupted, so nothing is ever
     * read from the device.
     */
    @Implementation fun run(device: FileDescriptor) = try { Thread.sleep(Long.MAX_VALUE) } catch (e: InterruptedException) { }
    @Implementation fun stop() {}
}

@Config(shadows = [ShadowVpnBuilder::class, ShadowTunnel::class], instrumentedPackages = ["com.gardenor.vpn"])
class TrackerTest : AppTest() {

    private fun tunAddress(last: Int) = InetAddress.getByAddress(byteArrayOf(192.toByte(), 0, 2, last.toByte())) as Inet4Address

    /** An IPv4/UDP DNS query for [host], as an app sends it into the tun. */
    private fun query(host: String): ByteArray {
        // The trailing dot makes the name absolute for Name.fromString.
        val dns = Message.newQuery(Record.newRecord(Name.fromString("$host."), Type.A, DClass.IN)).toWire()
        // 40000.toShort() wraps to -25536. pcap4j reads the port's short as an unsigned 16-bit
        // value, so the source port is still 40000; the destination port DOMAIN is 53.
        val udp = UdpPacket.Builder().srcPort(UdpPort.getInstance(40000.toShort())).dstPort(UdpPort.DOMAIN)
            .srcAddr(tunAddress(1)).dstAddr(tunAddress(2)).payloadBuilder(UnknownPacket.Builder().rawData(dns))
            .correctChecksumAtBuild(true).correctLengthAtBuild(true)
        return IpV4Packet.Builder().version(IpVersion.IPV4).tos(IpV4Rfc1349Tos.newInstance(0)).ttl(64).protocol(IpNumber.UDP)
            .srcAddr(tunAddress(1)).dstAddr(tunAddress(2)).payloadBuilder(udp)
            .correctChecksumAtBuild(true).correctLengthAtBuild(true).build().rawData
    }

    /** The DNS message inside a reply packet written back to the tun. */
    private fun dnsOf(packet: ByteArray): Message =
        Message(IpV4Packet.newPacket(packet, 0, packet.size).payload.payload.rawData)

    /** The service the app asked the system to start, created and started as the system would. */
    private fun startedService(bound: TrackerFilterService? = null): TrackerFilterService {
        var start = shadowOf(app).nextStartedService
        // If the queue runs out, start is null and the next line fails instead of returning a
        // service.
        while (start != null && start.action != VpnService.ACTION_START) start = shadowOf(app).nextStartedService // binds
        assertEquals(VpnService.ACTION_START, start.action)
        // If a bound instance is given, it is the one that gets started, so the switch bound to it
        // sees its state; otherwise a new service is built around the start intent.
        val service = bound ?: Robolectric.buildService(TrackerFilterService::class.java, start).create().get()
        // Robolectric only records startService calls, so onStartCommand is called here with flags
        // 0 and startId 1.
        service.onStartCommand(start, 0, 1)
        return service
    }

    /**
     * "android.text" is the key under which a notification's extras keep its text.
     */
    private fun notificationText(service: TrackerFilterService): String =
        shadowOf(service).lastForegroundNotification.extras.getCharSequence("android.text").toString()

    private fun trackerTab(home: HomeActivity) {
        val tabs = home.findViewById<TabLayout>(R.id.navbar)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { (it.tag as TabManager.TabItem).id == HomeActivity.Tab.TRACKER.ordinal }.select()
        idle()
    }

    @Test
    fun switchAsksConsentStartsServiceAndShowsCount() {
        // A non-null prepare result means VpnService.prepare reports that consent is still needed.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.CONSENT"))
        val home = login(withKeyStore("vpn1")) as HomeActivity
        shadowOf(app).clearNextStartedActivities()
        val service = Robolectric.buildService(TrackerFilterService::class.java).create().get()
        val component = ComponentName(app, TrackerFilterService::class.java)
        // Registering the binder makes the Home screen's bindService reach this instance, which
        // the assertion on the switch's enabled state depends on.
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(Intent().setComponent(component)))
        trackerTab(home)
        val switch = home.findViewById<SwitchCompat>(R.id.vpnSwitch)
        assertTrue("bound to the service", switch.isEnabled)
        switch.performClick()
        val consent = shadowOf(home).nextStartedActivityForResult
        assertEquals("android.net.vpn.CONSENT", consent.intent.action)
        // Once consent is given, prepare returns null, as it does after the user accepts.
        ShadowVpnService.setPrepareResult(null)
        shadowOf(home).receiveResult(consent.intent, Activity.RESULT_OK, null)
        idle()
        startedService(service)
        (service as VpnService).onCreateFilter().allowed("ads.tracker.example")
        idle(1000)
        assertTrue("the service reported itself active", home.findViewById<SwitchCompat>(R.id.vpnSwitch).isChecked)
        assertEquals(service.getString(R.string.notification_trackers_1_blocked), notificationText(service))
        // the notification opens the launcher on the tracker tab
        val tap = shadowOf(shadowOf(service).lastForegroundNotification.contentIntent).savedIntent
        assertEquals(HomeActivity.Tab.TRACKER, tap.getSerializableExtra("tab"))
    }

    @Test
    fun trackerQueryIsBlockedOthersGoUpstreamAndSessionEndStopsService() {
        // With no consent needed, login alone leads to a started service here.
        ShadowVpnService.setPrepareResult(null) // consent given before
        login(withKeyStore("vpn2"))
        val service = startedService()
        assertTrue(notificationText(service).isNotBlank())
        val forwarder = Forwarder()
        // A fresh Forwarder and the service's own filter are wired into a Proxy with DEFAULT_DNS,
        // standing in for the tunnel's packet loop.
        val proxy = Proxy(VpnService.DEFAULT_DNS, (service as VpnService).onCreateFilter(), forwarder)

        // The tracker query is answered at once, with a reply carrying one authority record. It is
        // built twice only to pass its length, and both builds give the same bytes.
        val blocked = proxy.fromDevice(query("ads.tracker.example"), query("ads.tracker.example").size)
        assertEquals(1, dnsOf(blocked!!).getSectionArray(Section.AUTHORITY).size)
        // null means no immediate reply: the query was forwarded, and forwarder.get(0) holds its
        // socket and original packet.
        assertNull(proxy.fromDevice(query("mail.example"), query("mail.example").size))
        val pending = forwarder.get(0)
        // With a 5000 ms timeout, a missing upstream reply fails with SocketTimeoutException
        // instead of hanging.
        pending.socket.soTimeout = 5000
        val buf = ByteArray(1024)
        val reply = DatagramPacket(buf, buf.size).also { pending.socket.receive(it) }
        // copyOf(reply.length) trims the 1024-byte buffer to the bytes received before toDevice
        // pairs them with the original query packet.
        val answer = dnsOf(proxy.toDevice(buf.copyOf(reply.length), pending.packet))
        assertEquals(1, answer.getSectionArray(Section.ANSWER).size)
        assertTrue(servers.dns.asked.contains("mail.example"))

        idle(1000)
        // The total is 1 because only the tracker query is counted; mail.example went upstream.
        assertEquals(1L, service.onBind(Intent()).let { it as VpnService.Binder }.statistics().total())
        assertEquals(service.getString(R.string.notification_trackers_1_blocked), notificationText(service))

        // The session is logged out through Koin's SessionManager, and the test waits for the
        // service to stop itself.
        GlobalContext.get().koin.get<SessionManager>().session.logout()
        waitFor("service stopped") { shadowOf(service).isStoppedBySelf }
    }

    @Test
    fun trackerListFallsBackToBundledAssetWhenServerFails() {
        servers.trackersDown = true
        try {
            val before = servers.log.count { it.startsWith("GET trackers.example") }
            val updater = GlobalContext.get().koin.get<TrackerUpdater>()
            // The asset knows doubleclick.net but not ads.tracker.example, which the other tests
            // treat as a tracker, so the answers came from the asset.
            assertNotNull(updater.get("doubleclick.net"))
            assertNull(updater.get("ads.tracker.example"))
            // the cached remote list, then the network, then the asset
            assertEquals(before + 2, servers.log.count { it.startsWith("GET trackers.example") })
        } finally {
            // The flag is reset in finally so later tests find the tracker server up.
            servers.trackersDown = false
        }
    }
}
