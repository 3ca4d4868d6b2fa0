/*
 * Checks NetworkTime.requestTime against a local SntpResponder that is installed only for the
 * test's duration. A normal answer shifted by ten hours must come back as the server's time. An
 * answer with stratum 0 is refused, and the device clock is returned instead. Both results must
 * fall within 5000 ms of the expected time.
 */
package idv.kuma.app.komica.auth

import idv.kuma.app.komica.SntpResponder
import idv.kuma.app.komica.waitFor
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkTimeTest {

    private val hour = 3_600_000L

    @Test
    fun givesTheServersTime() {
        SntpResponder(10 * hour).install().use {
            var time = 0L
            NetworkTime.instance.requestTime({ time = it }, { throw it })
            waitFor { time != 0L }
            assertTrue(Math.abs(time - (System.currentTimeMillis() + 10 * hour)) < 5000)
        }
    }

    @Test
    fun fallsBackToTheDeviceClockWhenTheServerAnswerIsRefused() {
        SntpResponder(10 * hour, stratum = 0).install().use {
            var time = 0L
            NetworkTime.instance.requestTime({ time = it }, {})
            waitFor { time != 0L }
            assertTrue(Math.abs(time - System.currentTimeMillis()) < 5000)
        }
    }
}
