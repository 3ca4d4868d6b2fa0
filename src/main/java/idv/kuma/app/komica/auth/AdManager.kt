package idv.kuma.app.komica.auth

import ads.NativeAdLoader
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubView
import kotlin.random.Random

/**
 * Loads the ads the screens place: interstitials, banners and native ads. The check* and random
 * forms load only for a user who is not ad-free at the network time.
 */
class AdManager private constructor() {

    /**
     * The ads requested through this manager, oldest first.
     */
    val values: MutableList<Any> = mutableListOf()

    fun loadInterstitial(ad: MoPubInterstitial?) {
        ad ?: return
        values.add(ad)
        ad.load()
    }

    fun loadBanner(view: MoPubView?) {
        view ?: return
        values.add(view)
        view.loadAd()
    }

    fun loadNativeAd(loader: NativeAdLoader?) {
        loader ?: return
        values.add(loader)
        loader.makeRequest()
    }

    fun checkReward(loader: NativeAdLoader?) {
        loader ?: return
        whenNotAdFree { loadNativeAd(loader) }
    }

    fun checkReward(banner: MoPubView?) {
        banner ?: return
        whenNotAdFree { loadBanner(banner) }
    }

    /**
     * Places the native ad two times in five, as AdFragment does.
     */
    fun showRandomAd(loader: NativeAdLoader?) {
        if (Random.nextInt(5) < 2) checkReward(loader)
    }

    fun whenNotAdFree(load: () -> Unit) {
        // A failed time request still delivers the device time.
        NetworkTime.instance.requestTime({ time ->
            if (!AccountManager.instance.isAdFree(time)) load()
        }, { })
    }

    companion object {
        private val manager = AdManager()

        @JvmStatic
        fun getInstance(): AdManager = manager
    }
}
