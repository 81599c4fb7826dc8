/*
 * STAND-IN UPSTREAM DNS RESOLVER (not part of the app). Answers every UDP query on loopback with one A record
 * (a TEST-NET-1 address) and records the names asked. The tests point the VPN's upstream resolver
 * (system property gardenor.vpn.upstream.dns) at it.
 */
package gardenor.stubs

import org.xbill.DNS.ARecord
import org.xbill.DNS.DClass
import org.xbill.DNS.Flags
import org.xbill.DNS.Message
import org.xbill.DNS.Section
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress

class DnsStandIn {
    private val socket = DatagramSocket(InetSocketAddress("127.0.0.1", 0))
    val address: String get() = "127.0.0.1:${socket.localPort}"
    /** The names asked, in order. */
    val asked = java.util.Collections.synchronizedList(mutableListOf<String>())

    init {
        Thread {
            val buf = ByteArray(1500)
            while (!socket.isClosed) {
                val p = DatagramPacket(buf, buf.size)
                try { socket.receive(p) } catch (e: Exception) { break }
                try {
                    val m = Message(buf.copyOf(p.length))
                    val q = m.question
                    asked.add(q.name.toString(true))
                    m.header.setFlag(Flags.QR.toInt())
                    m.addRecord(ARecord(q.name, DClass.IN, 60, InetAddress.getByAddress(byteArrayOf(192.toByte(), 0, 2, 10))), Section.ANSWER)
                    val out = m.toWire()
                    socket.send(DatagramPacket(out, out.size, p.socketAddress))
                } catch (e: Exception) { }
            }
        }.apply { isDaemon = true }.start()
    }
}
