/*
 * Checks the three NativeAdLoader constructors against ads queued with MoPubNative.queueAd,
 * recording every callback in order in Events. The first test expects a request with nothing
 * queued to end in NETWORK_NO_FILL, and a later request after queueing to hand the NativeAd itself
 * to onNativeLoad. The other two expect the loader to render the ad, into a given view or into one
 * inflated from a layout id, and then to report loaded, impression and, on a click of that view,
 * clicked, each with the same view.
 */
package ads

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import idv.kuma.app.komica.R
import idv.kuma.app.komica.activities.SettingsActivity
import idv.kuma.app.komica.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The three NativeAdLoader forms with a queued ad: what each delivers as loaded, impression and click. */
@RunWith(RobolectricTestRunner::class)
class NativeAdLoaderTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own fully set-up activity as
     * the loader's context.
     */
    private val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /** Records the events in the order they arrive. */
    private class Events : NativeAdCallback {
        // The assertions compare whole lists, so a missing, extra or repeated callback fails the
        // test.
        val names = mutableListOf<String>()
        var ad: NativeAd? = null
        var view: View? = null
        override fun onNativeLoad(nativeAd: NativeAd?) { names += "native"; ad = nativeAd }
        override fun onNativeFail(errorCode: NativeErrorCode) { names += "fail:$errorCode" }
        // Impression and click must carry the very view that onAdLoaded delivered; otherwise
        // assertSame fails inside the callback.
        override fun onAdImpression(view: View?) { names += "impression"; assertSame(this.view, view) }
        override fun onAdClicked(view: View?) { names += "clicked"; assertSame(this.view, view) }
        // Stores the view that later callbacks are checked against, so loaded has to come first.
        override fun onAdLoaded(view: View?) { names += "loaded"; this.view = view }
    }

    /**
     * Binds the ad's title, text, call to action and main image to the ids in ad_view_medium.
     */
    private fun staticRenderer() = StaticNativeRenderer(ViewBinderHolder.Builder(R.layout.ad_view_medium)
        .setTitleId(R.id.textView_NativeAdTitle).setTextId(R.id.textView_NativeAdDesc)
        .setCallToActionId(R.id.button_NativeButtonTitle).setMainImageId(R.id.imageView_NativeAdCover).build())

    @Test
    fun passThroughHandsOverTheAdOrTheNoFill() {
        val events = Events()
        val loader = NativeAdLoader(activity, "unit", events)
        loader.registerAdRenderer(staticRenderer())
        loader.makeRequest()
        // The result arrives through the callback, so the test waits for it instead of checking
        // straight after makeRequest.
        waitFor { events.names.isNotEmpty() }
        assertEquals(listOf("fail:NETWORK_NO_FILL"), events.names)

        // Queued before the second request, so that request is filled; the earlier failure stays
        // first in the list.
        MoPubNative.queueAd("Title", "Text", "Go")
        loader.loadAd(NativeRequest.Builder().build())
        waitFor { events.ad != null }
        assertEquals(listOf("fail:NETWORK_NO_FILL", "native"), events.names)
    }

    @Test
    fun rendersIntoTheGivenViewThenReportsImpressionAndClick() {
        val events = Events()
        val view = LayoutInflater.from(activity).inflate(R.layout.ad_view_medium, null)
        // Given a view, the loader must render into that view, as the assertSame below checks.
        val loader = NativeAdLoader(activity, "unit", view, events)
        loader.registerAdRenderer(staticRenderer())
        MoPubNative.queueAd("Title", "Text", "Go")
        loader.makeRequest()
        // The wait ends on the impression, which the expected order puts after loaded.
        waitFor { "impression" in events.names }
        assertSame(view, events.view)
        assertEquals("Title", view.findViewById<TextView>(R.id.textView_NativeAdTitle).text)
        assertEquals("Go", view.findViewById<TextView>(R.id.button_NativeButtonTitle).text)
        // The click is made on the view itself, so the loader must have set a click listener on
        // it.
        view.performClick()
        assertEquals(listOf("loaded", "impression", "clicked"), events.names)
    }

    @Test
    fun inflatesTheLayoutAndFillsItWithTheVideoRenderer() {
        val events = Events()
        // With a layout id, the loader inflates the view itself, so the test can reach it only
        // through onAdLoaded.
        val loader = NativeAdLoader(activity, "unit", R.layout.ad_interstitial, events)
        loader.registerAdRenderer(VideoNativeRenderer(NativeMediaBinder.Builder(R.layout.ad_interstitial)
            .setTitleId(R.id.textView_AdInterstitial_Title).setTextId(R.id.textView_AdInterstitial_Content)
            .setMediaLayoutId(R.id.adMediaVideoInterstitial).setIconImageId(R.id.imageView_AdInterstitial_Icon).build()))
        MoPubNative.queueAd("Video", "Text", "Go")
        loader.makeRequest()
        waitFor { "impression" in events.names }
        // Fails with an exception if onAdLoaded never delivered a view.
        val view = events.view!!
        assertEquals("Video", view.findViewById<TextView>(R.id.textView_AdInterstitial_Title).text)
        // The icon must hold a drawable, so the video renderer must fill the icon image as well.
        assertNotNull(view.findViewById<android.widget.ImageView>(R.id.imageView_AdInterstitial_Icon).drawable)
        view.performClick()
        assertEquals(listOf("loaded", "impression", "clicked"), events.names)
    }
}
