/*
 * Tests KAdsPlayerActivity, opened through AppConfigManager's openVideoPlayer and
 * openVideoPlaylist, with a MockWebServer serving a progressive file and a two-segment HLS
 * playlist. Each test fires the opener from a plain host activity and builds the player from the
 * intent the host started, so the extras are exactly what the app sends. Ads created during a test
 * are found by comparing AdManager's values with their size at construction. play advances the
 * main looper to stand in for playback time.
 */
package idv.kuma.app.komica.activities

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import ads.mopub.helper.views.BannerAdView
import app.player.PlayerConfig
import app.player.PlayerController
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ui.PlayerView
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubView
import com.mopub.nativeads.MoPubNative
import idv.kuma.app.komica.R
import idv.kuma.app.komica.SntpResponder
import idv.kuma.app.komica.auth.AdManager
import idv.kuma.app.komica.auth.AppConfigManager
import idv.kuma.app.komica.views.MaterialPlayPauseButton
import idv.kuma.app.komica.waitFor
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class KAdsPlayerActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val time = SntpResponder(0).install()
    private val server = MockWebServer().apply {
        setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                "/v.mp4" -> MockResponse().setBody("video")
                "/v.m3u8" -> MockResponse().setBody("#EXTM3U\n#EXTINF:6.0,\na.ts\n#EXTINF:4.0,\nb.ts\n")
                else -> MockResponse().setResponseCode(404)
            }
        })
        start()
    }
    private val ads = AdManager.getInstance().values
    /**
     * The test reads the values again later and expects them to grow, so newAds keeps only the
     * entries past this starting size.
     */
    private val adsBefore = ads.size

    @After
    fun tearDown() {
        server.shutdown()
        time.close()
    }

    private fun url(path: String) = server.url(path).toString()

    private fun open(path: String, adsSwitch: Boolean = true) =
            AppConfigManager.instance.openVideoPlayer(host, "Title", url(path), url("/page"), "test", adsSwitch)

    private fun openList(vararg paths: String) =
            AppConfigManager.instance.openVideoPlaylist(host, "Title", ArrayList(paths.map { url(it) }), url("/page"), "test", true)

    /** Starts the player with the intent the app's opener sent. */
    private fun launch(open: () -> Unit): ActivityController<KAdsPlayerActivity> {
        open()
        // nextStartedActivity is the intent the opener started from host, and setup runs the
        // player's create, start and resume on it.
        return Robolectric.buildActivity(KAdsPlayerActivity::class.java, shadowOf(host).nextStartedActivity).setup()
    }

    private val KAdsPlayerActivity.button get() = findViewById<MaterialPlayPauseButton>(R.id.button_play_pause)
    private val KAdsPlayerActivity.player get() = findViewById<PlayerView>(R.id.player_view).player
    private val KAdsPlayerActivity.adSlot get() = findViewById<RelativeLayout>(R.id.relative_player_medium_ads)

    /**
     * The play/pause button becoming visible is taken as the player being ready.
     */
    private fun ready(activity: KAdsPlayerActivity) = waitFor { activity.button.visibility == View.VISIBLE }

    private fun newAds() = ads.drop(adsBefore)

    @Test
    fun playsTheUrlAndThePlayPauseButtonPausesAndResumes() {
        val activity = launch { open("/v.mp4") }.get()
        ready(activity)
        assertEquals(View.GONE, activity.findViewById<ProgressBar>(R.id.progress_player_controller).visibility)
        // In this test, button state 1 goes with playWhenReady true and state 0 with false.
        assertEquals(1, activity.button.state)
        assertTrue(activity.player.playWhenReady)
        assertEquals(C.TIME_UNSET, activity.player.duration) // progressive: no playlist read

        activity.button.performClick()
        assertEquals(0, activity.button.state)
        assertFalse(activity.player.playWhenReady)
        // Pausing shows the ad slot, and resuming hides it again as INVISIBLE.
        assertEquals(View.VISIBLE, activity.adSlot.visibility)

        activity.button.performClick()
        assertEquals(1, activity.button.state)
        assertTrue(activity.player.playWhenReady)
        assertEquals(View.INVISIBLE, activity.adSlot.visibility)
    }

    @Test
    fun thePausedPlayerShowsTheAdItsCloseButtonHidesAndTheAdsSwitchTurnsAdsOff() {
        MoPubView.queueAd()
        val controller = launch { open("/v.mp4") }
        val activity = controller.get()
        ready(activity)
        // The screen draws a banner or a medium native ad at random; the banner loads in onCreate.
        if (newAds().none { it is BannerAdView }) {
            MoPubView(app).loadAd() // takes the unused banner back
            waitFor { newAds().any { it is MoPubInterstitial } } // the interstitial's native request is done
            MoPubNative.queueAd("Ad", "Text", "Go")
        }
        // Pausing and resuming leaves playback paused and puts the loaded ad into the slot.
        controller.pause().resume()
        waitFor { activity.adSlot.childCount == 1 }
        assertFalse(activity.player.playWhenReady)
        assertEquals(View.VISIBLE, activity.adSlot.visibility)
        val ad = activity.adSlot.getChildAt(0)
        (ad.findViewById<View>(R.id.imageAdMediumPlayerClose) ?: ad.findViewById(R.id.imageAdMediumPlayerContainerClose)).performClick()
        assertEquals(View.GONE, ad.visibility)

        val adsNow = ads.size
        val noAds = launch { open("/v.mp4", adsSwitch = false) }
        ready(noAds.get())
        noAds.pause().resume()
        play(1)
        // With adsSwitch off, no ad object is created and the slot stays empty, even after a
        // second of playback.
        assertEquals(adsNow, ads.size)
        assertEquals(0, noAds.get().adSlot.childCount)
    }

    @Test
    fun aLoadErrorMovesToTheNextUrlAndTheLastOneIsReported() {
        val activity = launch { openList("/gone.mp4", "/v.m3u8") }.get()
        ready(activity)
        assertEquals(10_000L, activity.player.duration) // the next URL is HLS again by its suffix
        assertTrue(activity.player.playWhenReady)

        ShadowLog.clear()
        launch { openList("/gone.mp4", "/gone2.mp4") }
        waitFor { ShadowToast.getTextOfLatestToast() == "此影片解析失敗，已回報" }
        assertEquals(4, server.requestCount)
        // The failure report is checked through FirebaseAnalytics log lines, which were cleared
        // before this list so only its report is seen.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { "Size: 1" in it.msg })

        launch { open("/gone.mp4") }
        // A single failing URL ends with a different toast than the exhausted list above.
        waitFor { ShadowToast.getTextOfLatestToast() == "由於此影片需授權認證，故無法正常讀取收看" }
    }

    @Test
    fun aNewSourceStartsAtItsBeginning() {
        // Drives PlayerController directly to check that preparing a new source resets the
        // position.
        val controller = PlayerController.Builder(app).build()
        val view = PlayerView(app, null)
        controller.setPlayerView(view)
        controller.prepareHls(PlayerConfig.Source(url("/v.m3u8"), "UA").config)
        controller.play()
        waitFor { view.player.duration == 10_000L } // ready: the playlist was read
        // Five seconds of looper time move the HLS position forward before the progressive source
        // replaces it.
        play(5)
        controller.prepareProgressive(PlayerConfig.Source(url("/v.mp4"), "UA").config)
        controller.play()
        assertEquals(0L, view.player.currentPosition)
        controller.release()
    }

    @Test
    fun anEmptyPlaylistClosesThePlayerWithoutLoading() {
        val activity = launch { openList() }.get()
        assertEquals("此影片解析失敗，回上一頁", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        activity.onBackPressed() // no player to ask for its position
        play(1)
        // The empty list fetched no URL and created no ad object.
        assertEquals(0, server.requestCount)
        assertEquals(adsBefore, ads.size)
    }

    /** The player's MoPub interstitial: requested once its native one had no fill. */
    private fun interstitialAfter(count: Int): MoPubInterstitial {
        waitFor { newAds().drop(count).any { it is MoPubInterstitial } }
        // Only ads created after count are searched, so interstitials from earlier screens in the
        // same test are skipped.
        return newAds().drop(count).first { it is MoPubInterstitial } as MoPubInterstitial
    }

    private fun play(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun backNearTheEndShowsTheInterstitialOnce() {
        // The queued ad fills this screen's interstitial, so it becomes ready.
        MoPubInterstitial.queueAd()
        var count = newAds().size
        val late = launch { open("/v.m3u8") }.get()
        ready(late)
        val interstitial = interstitialAfter(count)
        waitFor { interstitial.isReady }
        play(8) // 80 % of the playlist's 10 s
        late.onBackPressed()
        assertFalse(late.isFinishing)
        assertFalse(late.player.playWhenReady)
        assertFalse(interstitial.isReady) // shown
        late.onBackPressed()
        assertTrue(late.isFinishing)

        // With no interstitial to show the first press only pauses, the second leaves.
        count = newAds().size
        val unfilled = launch { open("/v.m3u8") }.get()
        ready(unfilled)
        // This waits only for the interstitial to exist, since no ad was queued for it.
        interstitialAfter(count)
        play(8)
        unfilled.onBackPressed()
        assertFalse(unfilled.isFinishing)
        unfilled.onBackPressed()
        assertTrue(unfilled.isFinishing)

        val early = launch { open("/v.m3u8") }.get()
        ready(early)
        // Seven of the 10 s stays short of the 80 % reached above, so a single press finishes the
        // screen.
        play(7)
        early.onBackPressed()
        assertTrue(early.isFinishing)
    }
}
