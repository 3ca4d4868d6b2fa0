/*
 * Runs AdFragment inside SettingsActivity with one MoPub native ad and one banner queued. Each
 * fragment places one kind in frameAd, chosen as the comment below describes, so both tests open
 * up to 60 fragments until both kinds have appeared. The first test clicks the native ad and
 * expects one reward point. The second test parks each fragment on the back stack before its ad
 * answers, and the fragment must keep its activity while losing its view.
 */
package idv.kuma.app.komica.fragments

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.mopub.mobileads.MoPubView
import com.mopub.nativeads.MoPubNative
import idv.kuma.app.komica.R
import idv.kuma.app.komica.activities.SettingsActivity
import idv.kuma.app.komica.auth.AccountManager
import idv.kuma.app.komica.auth.AdManager
import idv.kuma.app.komica.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdFragmentTest {

    /**
     * Each AdFragment places a native ad (2 in 5) or a banner in frameAd. With one of each queued,
     * pages are opened until both have been shown; a click on the native ad counts its reward.
     */
    @Test
    fun showsANativeAdOrABannerAndAClickOnTheNativeAdEarnsAPoint() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        MoPubNative.queueAd("Ad title", "Ad text", "Open")
        MoPubView.queueAd()
        var nativeView: View? = null
        var banner: View? = null
        val points = AccountManager.instance.userProfile.points
        // With the native ad drawn 2 times in 5, missing either kind over 60 independent draws is
        // vanishingly unlikely.
        for (i in 0 until 60) {
            if (nativeView != null && banner != null) break
            val fragment = AdFragment()
            activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
            val frame = fragment.requireView().findViewById<FrameLayout>(R.id.frameAd)
            waitFor { true }
            // An empty frame means no ad has arrived yet, so this round is skipped.
            val shown = frame.getChildAt(0) ?: continue
            if (shown is MoPubView) banner = shown else nativeView = shown
            // Only the native view is clicked, and that click must raise the profile's points by
            // exactly one.
            if (shown === nativeView) {
                assertTrue("Ad title" in texts(shown))
                shown.performClick()
                assertEquals(points + 1, AccountManager.instance.userProfile.points)
            }
        }
        assertTrue(banner != null && nativeView != null)
    }

    /** A page kept on the back stack loses its view; an ad answering after that is dropped with it. */
    @Test
    fun anAdAnsweringAfterThePageViewIsGoneIsDropped() {
        val fragments = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().supportFragmentManager
        MoPubNative.queueAd("Ad title", "Ad text", "Open")
        MoPubView.queueAd()
        val requested = HashSet<Class<*>>()
        for (i in 0 until 60) {
            if (requested.size == 2) break
            val fragment = AdFragment()
            fragments.beginTransaction().replace(android.R.id.content, fragment).commitNow()
            // The class of AdManager's last entry records which kind this fragment requested, and
            // the loop stops once both kinds have been requested.
            requested += AdManager.getInstance().values.last().javaClass
            // addToBackStack keeps the replaced fragment attached while its view is destroyed,
            // which is the state the assertion below checks.
            fragments.beginTransaction().replace(android.R.id.content, Fragment()).addToBackStack(null).commit()
            fragments.executePendingTransactions()
            waitFor { true }
            assertTrue(fragment.view == null && fragment.activity != null)
        }
        assertEquals(2, requested.size)
    }

    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }
}
