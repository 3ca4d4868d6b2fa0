/*
 * Checks AdManager's decisions, with a SettingsActivity as the host for ad views. The first test
 * makes the account ad-free for a day by the device clock. It then runs reward checks with network
 * time at offset 0 and then 2 days ahead, and records which banners report a load result. The
 * second test opens a board page whose URL points at a local port and counts the interstitials
 * AdManager holds afterwards.
 */
package idv.kuma.app.komica.auth

import ads.mopub.helper.views.BannerAdView
import ads.mopub.helper.views.InterstitialAd
import android.content.Intent
import android.os.Looper
import idv.kuma.app.komica.activities.SectionDetailsActivity
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView
import idv.kuma.app.komica.SntpResponder
import idv.kuma.app.komica.activities.SettingsActivity
import idv.kuma.app.komica.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {

    /**
     * Milliseconds in one day.
     */
    private val day = 86_400_000L
    private val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /** A banner whose load (here: no fill) is recorded. */
    private fun banner(loads: MutableList<String>, name: String) = BannerAdView(activity).apply {
        // A failure and a load both record the name, so loads shows whether a request was made at
        // all, fill or not.
        setBannerAdListener(object : MoPubView.BannerAdListener {
            override fun onBannerFailed(banner: MoPubView?, errorCode: MoPubErrorCode?) { loads += name }
            override fun onBannerLoaded(banner: MoPubView?) { loads += name }
            override fun onBannerClicked(banner: MoPubView?) {}
            override fun onBannerExpanded(banner: MoPubView?) {}
            override fun onBannerCollapsed(banner: MoPubView?) {}
        })
    }

    /** The ad-free end is compared with the network time, not the device clock. */
    @Test
    fun checkRewardLoadsOnlyWhenTheAccountIsNotAdFreeAtNetworkTime() {
        AccountManager.instance.userProfile.freeExpired = System.currentTimeMillis() + day
        val loads = mutableListOf<String>()
        val adFree = banner(loads, "ad-free")
        SntpResponder(0).install().use {
            AdManager.getInstance().checkReward(adFree)
            var later = false
            // Waits for one more network-time request to finish, then sleeps and idles, so a load
            // started by the check has time to report before the second phase.
            NetworkTime.instance.requestTime({ later = true }, {})
            waitFor { later }
            Thread.sleep(200)
            waitFor { true }
        }
        // Two days ahead, the one-day ad-free end is past, so this banner must load.
        SntpResponder(2 * day).install().use {
            AdManager.getInstance().checkReward(banner(loads, "expired"))
            waitFor { loads.isNotEmpty() }
        }
        assertEquals(listOf("expired"), loads)
        // A banner that was skipped must not be kept in AdManager's values.
        assertFalse(adFree in AdManager.getInstance().values)
    }

    /** A board page's interstitial that gets no fill is tried again twice, then left. */
    @Test
    fun aFailedInterstitialIsRetriedOnlyUpToTheLimit() {
        // Cleared first so that only the views this activity makes are counted.
        val values = AdManager.getInstance().values.apply { clear() }
        val intent = Intent(RuntimeEnvironment.getApplication(), SectionDetailsActivity::class.java)
            .putExtra("key_web_url", "http://localhost:1/")
        Robolectric.buildActivity(SectionDetailsActivity::class.java, intent).create()
        // Runs 50 main-looper tasks so the retries can be posted; 3 is the first attempt plus two
        // retries.
        repeat(50) { shadowOf(Looper.getMainLooper()).runOneTask() }
        assertEquals(3, values.count { it is InterstitialAd })
    }
}
