/*
 * Measures how far a time server's clock runs from the device clock with one SNTP exchange.
 * requestTime stamps a 48-byte client packet with writeTimestamp, sends it on a connected UDP
 * socket and reads the reply into the same buffer, where readTimestamp and read32 turn the
 * big-endian NTP timestamps back into Unix milliseconds. offsetMillis changes only when the reply
 * passes the mode, stratum and timestamp checks, and port is read afresh on each request.
 */
package idv.kuma.app.komica.util

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

/**
 * A simple SNTP client (RFC 4330): one request over UDP, then [offsetMillis] holds how far the
 * server clock is ahead of the device clock.
 */
class SntpClient {

    /** UDP port of the time server (123; tests point it at a local server). */
    var port = NTP_PORT

    /**
     * Positive when the server clock is ahead; 0 until a request succeeds, and left unchanged by a
     * failed one.
     */
    var offsetMillis: Long = 0L
        private set

    fun requestTime(host: String, timeoutMs: Int): Boolean {
        return try {
            DatagramSocket().use { socket ->
                socket.soTimeout = timeoutMs
                val buffer = ByteArray(NTP_PACKET_SIZE)
                // LI = 0, version 3, mode 3 (client)
                buffer[0] = (NTP_VERSION shl 3 or NTP_MODE_CLIENT).toByte()
                // The stamp is read back rather than taken from the clock value, so the comparison
                // below sees the same rounding as the echo: a millisecond part of 1 becomes
                // fraction 4294967, which reads back as 0 ms.
                writeTimestamp(buffer, TRANSMIT_OFFSET, System.currentTimeMillis())
                // the server echoes these bytes as its originate timestamp
                val requestTime = readTimestamp(buffer, TRANSMIT_OFFSET)
                // connected, so a port where no server listens fails at once instead of at the timeout
                socket.connect(InetAddress.getByName(host), port)
                socket.send(DatagramPacket(buffer, buffer.size))

                val response = DatagramPacket(buffer, buffer.size)
                // Blocks for at most timeoutMs and then throws; the reply overwrites the request
                // in buffer.
                socket.receive(response)
                val responseTime = System.currentTimeMillis()

                val mode = buffer[0].toInt() and 0x7
                val stratum = buffer[1].toInt() and 0xff
                // Mode is the low three bits of byte 0; stratum 0 or above 15 marks a server
                // without usable time.
                if (mode != NTP_MODE_SERVER && mode != NTP_MODE_BROADCAST || stratum == 0 || stratum > 15) {
                    // Returning from inside use still closes the socket, and offsetMillis keeps
                    // its old value.
                    return false
                }
                val originateTime = readTimestamp(buffer, ORIGINATE_OFFSET)
                val receiveTime = readTimestamp(buffer, RECEIVE_OFFSET)
                val transmitTime = readTimestamp(buffer, TRANSMIT_OFFSET)
                // A different originate stamp means the reply does not answer this request;
                // readTimestamp gives 0 only when all eight bytes are zero.
                if (originateTime != requestTime || transmitTime == 0L) {
                    return false
                }
                // The mean of the two one-way differences cancels a delay that is equal both ways:
                // sent at 1000, received by the server at 1600, sent back at 1610 and arrived at
                // 1030 gives (600 + 580) / 2 = 590.
                offsetMillis = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2
                true
            }
        } catch (e: Exception) {
            // An unknown host, a timeout, a refused port and every other exception end here as
            // false.
            AppLog.logDebug(TAG, "request time failed: $e")
            false
        }
    }

    private fun readTimestamp(buffer: ByteArray, offset: Int): Long {
        val seconds = read32(buffer, offset)
        val fraction = read32(buffer, offset + 4)
        if (seconds == 0L && fraction == 0L) return 0L
        // The fraction counts units of 1/2^32 of a second, so 0x80000000 gives 500 ms.
        return (seconds - OFFSET_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L
    }

    private fun writeTimestamp(buffer: ByteArray, offset: Int, time: Long) {
        val seconds = time / 1000 + OFFSET_1900_TO_1970
        // 500 ms gives 500 * 2^32 / 1000 = 0x80000000; only the low 32 bits of each part are
        // written, most significant byte first.
        val fraction = (time % 1000) * 0x100000000L / 1000
        for (i in 0..3) {
            buffer[offset + i] = (seconds shr (24 - 8 * i)).toByte()
            buffer[offset + 4 + i] = (fraction shr (24 - 8 * i)).toByte()
        }
    }

    private fun read32(buffer: ByteArray, offset: Int): Long {
        var value = 0L
        for (i in 0..3) {
            // Masking with 0xff keeps a byte of 0x80 or more from sign-extending into the value.
            value = value shl 8 or (buffer[offset + i].toLong() and 0xff)
        }
        return value
    }

    companion object {
        private val TAG = SntpClient::class.java.simpleName
        private const val NTP_PORT = 123
        private const val NTP_PACKET_SIZE = 48
        private const val NTP_VERSION = 3
        private const val NTP_MODE_CLIENT = 3
        private const val NTP_MODE_SERVER = 4
        private const val NTP_MODE_BROADCAST = 5
        private const val ORIGINATE_OFFSET = 24
        private const val RECEIVE_OFFSET = 32
        private const val TRANSMIT_OFFSET = 40
        // seconds from 1900-01-01 to 1970-01-01
        private const val OFFSET_1900_TO_1970 = (365L * 70 + 17) * 24 * 60 * 60
    }
}
