package idv.kuma.app.komica

import android.os.Looper
import idv.kuma.app.komica.auth.NetworkTime
import org.robolectric.Shadows.shadowOf
import java.io.Closeable
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import kotlin.concurrent.thread

/**
 * Runs the main looper until [condition] holds: network and time requests work on other threads
 * and post their results there.
 */
fun waitFor(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met within $timeoutMs ms")
        Thread.sleep(10)
    }
}

/**
 * A local SNTP server whose clock runs [offsetMillis] ahead of this machine's; [install] points the
 * app's NetworkTime at it. Stratum 0 answers are refused by clients ("kiss-o'-death").
 */
class SntpResponder(private val offsetMillis: Long, private val stratum: Int = 1) : Closeable {
    private val socket = DatagramSocket(0, InetAddress.getLoopbackAddress())

    init {
        thread(isDaemon = true) {
            val buffer = ByteArray(48)
            while (!socket.isClosed) {
                val request = DatagramPacket(buffer, buffer.size)
                try {
                    socket.receive(request)
                } catch (e: Exception) {
                    break
                }
                val now = System.currentTimeMillis() + offsetMillis
                // the client's transmit time comes back as the originate time
                System.arraycopy(buffer, 40, buffer, 24, 8)
                buffer[0] = (3 shl 3 or 4).toByte()
                buffer[1] = stratum.toByte()
                writeTimestamp(buffer, 32, now)
                writeTimestamp(buffer, 40, now)
                socket.send(DatagramPacket(buffer, buffer.size, request.socketAddress))
            }
        }
    }

    fun install(): SntpResponder {
        NetworkTime.instance.host = "localhost"
        NetworkTime.instance.sntpClient.port = socket.localPort
        return this
    }

    override fun close() = socket.close()

    private fun writeTimestamp(buffer: ByteArray, offset: Int, millis: Long) {
        val seconds = millis / 1000 + 2208988800L
        val fraction = (millis % 1000) * 0x100000000L / 1000
        for (i in 0..3) buffer[offset + i] = (seconds shr (24 - 8 * i)).toByte()
        for (i in 0..3) buffer[offset + 4 + i] = (fraction shr (24 - 8 * i)).toByte()
    }
}
