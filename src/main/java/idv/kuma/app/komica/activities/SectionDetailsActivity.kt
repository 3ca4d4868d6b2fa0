/*
 * Shows one section's details by hosting a SectionDetailsFragment built from the launching
 * intent's extras, and places MoPub ads around it. onCreate adds the fragment only on a fresh
 * start. It creates the interstitial with its listener before asking AdManager to load it, and
 * builds a banner that inserts itself into the banner layout once loaded. A back press first tries
 * to show a ready interstitial when AccountManager allows one, and only otherwise goes to the
 * fragment. The lifecycle methods pause, resume and destroy the ad objects along with the
 * activity.
 */
package idv.kuma.app.komica.activities

import android.os.Bundle
import android.widget.LinearLayout
import ads.mopub.helper.views.BannerAdView
import ads.mopub.helper.views.InterstitialAd
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubView
import idv.kuma.app.komica.R
import idv.kuma.app.komica.activities.base.BaseActivity
import idv.kuma.app.komica.auth.AccountManager
import idv.kuma.app.komica.auth.AdManager
import idv.kuma.app.komica.auth.AppConfigManager
import idv.kuma.app.komica.fragments.SectionDetailsFragment
import idv.kuma.app.komica.fragments.callback.BaseFragment
import idv.kuma.app.komica.util.AppLog

class SectionDetailsActivity : BaseActivity() {
    private var interstitial: InterstitialAd? = null
    private var bannerLayout: LinearLayout? = null
    private var bannerView: BannerAdView? = null

    /**
     * Counts reloads made after interstitial failures; every failure of this activity's
     * interstitial adds to the same counter.
     */
    var retryCount: Int = 0

    val maxRetries = 2

    private fun loadInterstitial() {
        interstitial = InterstitialAd(this, "YOUR_INTERSTITIAL_AD_UNIT_ID")
        interstitial?.setInterstitialAdListener(object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
                AppLog.logDebug(TAG, "isReady: " + interstitial?.isReady)
            }

            override fun onInterstitialFailed(interstitial: MoPubInterstitial, errorCode: MoPubErrorCode?) {
                AppLog.logDebug("InterstitialAds", "onInterstitialFailed: " + errorCode)
                // With maxRetries at 2, the first failure raises the count from 0 to 1 and
                // reloads. The second raises it from 1 to 2 and reloads. On a third failure, 2 < 2
                // is false, so nothing more is loaded.
                if (retryCount < maxRetries) {
                    retryCount++
                    // A failure loads the same interstitial again, at most maxRetries times.
                    AdManager.getInstance().loadInterstitial(this@SectionDetailsActivity.interstitial)
                }
            }

            override fun onInterstitialShown(interstitial: MoPubInterstitial) {
                // AccountManager both records shown interstitials here and answers
                // shouldShowInterstitial in onBackPressed.
                AccountManager.instance.recordInterstitialShown()
            }

            override fun onInterstitialClicked(interstitial: MoPubInterstitial) {

            }

            override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {

            }
        })
    }

    override fun onBackPressed() {
        if (AccountManager.instance.shouldShowInterstitial()) {
            // A shown interstitial consumes the back press, so the activity stays and the fragment
            // is not asked. If the ad is missing or not yet loaded, back handling goes on to the
            // fragment.
            if (interstitial != null && interstitial!!.isReady) {
                interstitial!!.show()
                return
            }
        }

        try {
            // Only the first fragment is consulted, and the activity's default back handling runs
            // only when that fragment's onBackPressed returns true. If the fragment is not a
            // BaseFragment, the cast throws and the press does nothing.
            val current = supportFragmentManager.fragments[0] as BaseFragment
            if (current.onBackPressed()) {
                // Call activity back pressed
                super.onBackPressed()
            }
        } catch (ignored: ClassCastException) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_section_details)

        // Get input arguments
        val type = intent.getStringExtra("key_web_from")
        val url = intent.getStringExtra("key_web_url")
        val domainUrl = intent.getStringExtra("key_web_domain_url")
        val title = intent.getStringExtra("key_web_title")
        // A missing type extra falls back to AppConfigManager.MenuKeys.MODE_TWO. The string extras
        // are null when absent and go to the fragment as they are.
        val knownType = intent.getIntExtra("key_web_type", AppConfigManager.MenuKeys.MODE_TWO)

        // only create new fragment while no old instance to keep
        if (savedInstanceState == null) {
            // On recreation, the fragment manager restores the earlier fragment itself, so adding
            // one here as well would stack a second copy.
            val ft = supportFragmentManager.beginTransaction()
            val details = SectionDetailsFragment.newInstance(type, url, domainUrl, title, knownType)
            ft.add(R.id.activity_section_details, details)
            ft.commit()
        }

        // Load ads
        loadInterstitial()
        // loadInterstitial has already set the listener before this load request, so a failure of
        // this first load already reaches the retry logic.
        AdManager.getInstance().loadInterstitial(interstitial)

        bannerLayout = findViewById<LinearLayout>(R.id.linearLayout_section_details_bannerAds)
        bannerView = BannerAdView(this)
        bannerView?.adUnitId = "YOUR_BANNER_AD_UNIT_ID"
        bannerView?.setBannerAdListener(object : MoPubView.BannerAdListener {
            override fun onBannerLoaded(banner: MoPubView) {
                // Removing the banner first keeps a reload from adding it a second time, since
                // addView throws if the view still has a parent. removeView leaves any other child
                // of the layout in place.
                if ((bannerLayout?.childCount ?: 0) > 0) {
                    bannerLayout?.removeView(banner)
                }
                bannerLayout?.addView(banner)
            }

            override fun onBannerFailed(banner: MoPubView, errorCode: MoPubErrorCode?) {
                AppLog.logDebug(TAG, "onBannerFailed")
            }

            override fun onBannerClicked(banner: MoPubView) {

            }

            override fun onBannerExpanded(banner: MoPubView) {

            }

            override fun onBannerCollapsed(banner: MoPubView) {

            }
        })

        AdManager.getInstance().checkReward(bannerView)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Both ad objects are released with the activity; the ?. calls skip any object that was
        // never created.
        bannerView?.destroy()
        interstitial?.destroy()
    }

    override fun onPause() {
        super.onPause() // Always call the superclass method first
        // The banner is paused and resumed in step with the activity.
        bannerView?.pause()
    }

    override fun onResume() {
        super.onResume() // Always call the superclass method first
        bannerView?.resume()
    }

    override fun onStop() {
        super.onStop()
    }

    companion object {

        private val TAG = SectionDetailsActivity::class.java.simpleName
    }
}
