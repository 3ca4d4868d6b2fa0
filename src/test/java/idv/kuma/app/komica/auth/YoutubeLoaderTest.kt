/*
 * Points PointTypeLabels.infoUrlPrefix at a MockWebServer and checks
 * YoutubeLoader.loadYoutubeVideo. The loader shows a dialog and requests the info url for the link
 * with flatten=true. On a video that has a url, it starts KAdsPlayerActivity with that video's url
 * and title, the original info url, source "youtube" and ads off. A failed or empty answer only
 * closes the dialog. The prefix is saved when the test is built and restored after each test,
 * because it is shared static state.
 */
package idv.kuma.app.komica.auth

import android.app.Activity
import idv.kuma.app.komica.activities.KAdsPlayerActivity
import idv.kuma.app.komica.analytics.PointTypeLabels
import idv.kuma.app.komica.waitFor
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class YoutubeLoaderTest {
    private val server = MockWebServer()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val link = "https://youtu.be/abc"
    private val prefix = PointTypeLabels.infoUrlPrefix

    @After
    fun tearDown() {
        PointTypeLabels.infoUrlPrefix = prefix
        server.shutdown()
    }

    private fun lookUp(vararg answers: MockResponse) {
        answers.forEach { server.enqueue(it) }
        // The prefix ends in "url=", and the link is appended right after it, as the request path
        // checked in the first test shows.
        PointTypeLabels.infoUrlPrefix = server.url("/api/info?url=").toString()
    }

    @Test
    fun aLinkIsLookedUpAndOpensThePlayer() {
        lookUp(MockResponse().setBody("""{"videos":[{"title":"Clip","formats":[],"url":"http://media.test/clip.mp4"}]}"""))
        YoutubeLoader.instance.loadYoutubeVideo(activity, link)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The dialog closing marks the end of the lookup; only after that are the request and the
        // started intent read.
        waitFor { !dialog.isShowing }

        assertEquals("/api/info?url=$link&flatten=true", server.takeRequest().path)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(KAdsPlayerActivity::class.java.name, intent.component!!.className)
        assertEquals("http://media.test/clip.mp4", intent.getStringExtra("exo_source_url"))
        assertEquals("Clip", intent.getStringExtra("exo_source_title"))
        assertEquals(PointTypeLabels.buildInfoUrl(link), intent.getStringExtra("exo_source_original_url"))
        assertEquals("youtube", intent.getStringExtra("exo_source_from"))
        assertFalse(intent.getBooleanExtra("video_ads_switch", true))
    }

    @Test
    fun aFailedOrEmptyLookupOnlyClosesTheDialog() {
        // One answer is queued per loop round: first a 500, then an empty videos list.
        lookUp(MockResponse().setResponseCode(500), MockResponse().setBody("""{"videos":[]}"""))
        repeat(2) {
            YoutubeLoader.instance.loadYoutubeVideo(activity, link)
            val dialog = ShadowDialog.getLatestDialog()
            waitFor { !dialog.isShowing }
        }
        // Both rounds reached the server, yet neither started an activity.
        assertEquals(2, server.requestCount)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
