/*
 * Shows one ad inside the fragment's frameAd container, choosing at random in onCreate whether it
 * is a native ad or a banner, and which of two layouts a native ad uses. onViewCreated then starts
 * the chosen load. Every native binder builder and getAdLayoutRes read layoutVariant, so all of
 * them describe the same layout. When an ad finishes loading, its callback clears frameAd and adds
 * the ad's view. The loader and banner are kept in fields so that onDestroyView and onDestroy can
 * release them.
 */
package idv.kuma.app.komica.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView
import com.mopub.nativeads.FacebookAdRenderer
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import idv.kuma.app.komica.R
import idv.kuma.app.komica.auth.AccountManager
import idv.kuma.app.komica.auth.AdManager
import idv.kuma.app.komica.fragments.callback.BaseFragment
import idv.kuma.app.komica.util.AppLog
import app.ads.listener.AdBannerListener
import ads.mopub.helper.views.BannerAdView
import ads.NativeAdCallback
import ads.NativeAdLoader
import ads.NativeMediaBinder
import ads.StaticNativeRenderer
import ads.VideoNativeRenderer
import ads.ViewBinderHolder

class AdFragment : BaseFragment() {

    companion object {
        private val TAG = AdFragment::class.java.simpleName
    }

    /**
     * Drawn from 0..4 in onCreate. onViewCreated maps 0 and 1 to a native ad and 2 to 4 to a
     * banner, so a native ad is picked two times in five.
     */
    private var adType: Int = 0
    /**
     * Set only by loadNativeAd and kept so that onDestroyView and onDestroy can destroy it. It
     * stays null when a banner was chosen.
     */
    private var nativeAdLoader: NativeAdLoader? = null
    /**
     * Set only by loadBannerAd and destroyed alongside the native loader. It stays null when a
     * native ad was chosen.
     */
    private var bannerView: BannerAdView? = null
    /**
     * Drawn from 0..1 in onCreate. The builders test `!= 0`, so any nonzero value selects
     * ad_interstitial and 0 selects ad_view_medium.
     */
    private var layoutVariant = 0
    /**
     * Maps a static native ad's fields onto view ids of the layout that layoutVariant selects. The
     * interstitial branch sets no text id, so no description text is bound there. The medium
     * branch binds one to textView_NativeAdDesc.
     */
    private fun buildNativeBinder(): ViewBinderHolder {
        val result: ViewBinderHolder
        if (layoutVariant != 0) {
            val builder = ViewBinderHolder.Builder(R.layout.ad_interstitial)
            builder.setTitleId(R.id.textView_AdInterstitial_Title)
            builder.setMainImageId(R.id.imageView_AdInterstitial_Cover)
            builder.setIconImageId(R.id.imageView_AdInterstitial_Icon)
            builder.setCallToActionId(R.id.textView_AdInterstitial_CTA)
            builder.setPrivacyInformationIconImageId(R.id.imageView_AdInterstitial_PrivacyIcon)
            result = builder.build()
        } else {
            val builder = ViewBinderHolder.Builder(R.layout.ad_view_medium)
            builder.setIconImageId(R.id.imageView_NativeAdIcon)
            builder.setMainImageId(R.id.imageView_NativeAdCover)
            builder.setPrivacyInformationIconImageId(R.id.imageView_NativeAd_PrivacyIcon)
            builder.setTitleId(R.id.textView_NativeAdTitle)
            builder.setTextId(R.id.textView_NativeAdDesc)
            builder.setCallToActionId(R.id.button_NativeButtonTitle)
            result = builder.build()
        }

        return result
    }

    /**
     * Creates a fresh banner with an ad unit id and a listener, then hands it to AdManager to
     * load. Only onBannerLoaded changes the UI, and it uses requireView, which throws if the
     * fragment has no view at that moment.
     */
    private fun loadBannerAd() {
        bannerView = BannerAdView(context)
        val adUnitId = "YOUR_BANNER_AD_UNIT_ID"
        bannerView?.adUnitId = adUnitId
        bannerView?.setBannerAdListener(object : AdBannerListener {
            override fun onBannerExpanded(view: MoPubView?) {
                AppLog.logWarning(TAG, "onBannerExpanded");
            }

            override fun onBannerFailed(banner: MoPubView?, errorCode: MoPubErrorCode?) {
                AppLog.logWarning(TAG, "onBannerFailed");
            }

            override fun onBannerLoaded(banner: MoPubView?) {
                AppLog.logWarning(TAG, "onBannerLoaded");
                // Clearing frameAd first leaves exactly one ad in the container, even if a load
                // callback fires more than once.
                requireView().findViewById<FrameLayout>(R.id.frameAd).removeAllViews()
                requireView().findViewById<FrameLayout>(R.id.frameAd).addView(banner)
            }

            override fun onBannerClicked(view: MoPubView?) {
            }

            override fun onBannerCollapsed(view: MoPubView?) {

            }

        })

        AdManager.getInstance().loadBanner(bannerView)
    }

    /**
     * Builds three binders and one inflated layout, all from the same layoutVariant. It creates a
     * loader with a callback and registers a renderer for static, video and Facebook ads. Only
     * after registration is the loader passed to AdManager to start loading.
     */
    private fun loadNativeAd() {
        val viewBinderHolder = buildNativeBinder()
        val nativeMediaBinder = buildMediaBinder()
        val facebookViewBinder = buildFacebookBinder()
        val inflater = LayoutInflater.from(context)
        // The inflated view has no parent and is given to the loader. The delete button hidden in
        // onAdLoaded is looked up in this view, not in the view the callback receives.
        val adSourceView = inflater.inflate(getAdLayoutRes(), null)

        val staticNativeAdRenderer = StaticNativeRenderer(viewBinderHolder)
        val videoNativeAdRenderer = VideoNativeRenderer(nativeMediaBinder)
        val facebookNativeAdRenderer = FacebookAdRenderer(facebookViewBinder)
        val adId = "YOUR_NATIVE_AD_UNIT_ID"
        nativeAdLoader = NativeAdLoader(context, adId, adSourceView, object : NativeAdCallback {
            override fun onAdLoaded(view: View?) {
                AppLog.logWarning(TAG, "onNativeLoad");
                // Compares with exactly 1, whereas the builders test `!= 0`. With draws from 0..1
                // both tests select the same layout.
                if (layoutVariant == 1) {
                    adSourceView.findViewById<View>(R.id.imageView_AdInterstitial_Delete)?.visibility =
                        View.GONE
                }
                requireView().findViewById<FrameLayout>(R.id.frameAd).removeAllViews()
                // The view passed to the callback, not adSourceView, is the one placed into
                // frameAd.
                requireView().findViewById<FrameLayout>(R.id.frameAd).addView(view)
            }

            override fun onAdImpression(view: View?) {
                AppLog.logWarning(TAG, "onNativeImpression");
            }

            override fun onAdClicked(view: View?) {
                AppLog.logWarning(TAG, "onNativeClick");
                // Points are added only while the fragment is attached, that is, while context is
                // non-null.
                if (context != null)
                    AccountManager.instance.addPoints(3, 1);
            }

            override fun onNativeFail(errorCode: NativeErrorCode) {
                AppLog.logWarning(TAG, "onNativeFail");
            }

            override fun onNativeLoad(ad: NativeAd?) {
                AppLog.logWarning(TAG, "onNativeLoad");
            }


        })

        // All three renderers must be registered before the loader is handed to AdManager on the
        // last line.
        nativeAdLoader?.registerAdRenderer(staticNativeAdRenderer)
        nativeAdLoader?.registerAdRenderer(videoNativeAdRenderer)
        nativeAdLoader?.registerAdRenderer(facebookNativeAdRenderer)
        AdManager.getInstance().loadNativeAd(nativeAdLoader)
    }

    /**
     * Facebook counterpart of buildNativeBinder. Both branches share imageAdIcon and
     * relativeAdChoice. The layout, media view and text ids follow layoutVariant, so each branch
     * must name ids that exist in its own layout.
     */
    private fun buildFacebookBinder(): FacebookAdRenderer.FacebookViewBinder {
        val result: FacebookAdRenderer.FacebookViewBinder
        if (layoutVariant != 0) {
            val builder = FacebookAdRenderer.FacebookViewBinder.Builder(
                R.layout.ad_interstitial
            )
            builder.adIconViewId(R.id.imageAdIcon)
            builder.mediaViewId(R.id.adMediaVideoInterstitialFacebook)
            builder.adChoicesRelativeLayoutId(R.id.relativeAdChoice)
            builder.titleId(R.id.textView_AdInterstitial_Title)
            builder.textId(R.id.textView_AdInterstitial_Content)
            builder.callToActionId(R.id.textView_AdInterstitial_CTA)
            result = builder.build()
        } else {
            val builder = FacebookAdRenderer.FacebookViewBinder.Builder(
                R.layout.ad_view_medium
            )
            builder.adIconViewId(R.id.imageAdIcon)
            builder.mediaViewId(R.id.adMediaVideoFacebook)
            builder.adChoicesRelativeLayoutId(R.id.relativeAdChoice)
            builder.titleId(R.id.textView_NativeAdTitle)
            builder.textId(R.id.textView_NativeAdDesc)
            builder.callToActionId(R.id.button_NativeButtonTitle)
            result = builder.build()
        }

        return result
    }

    /**
     * Gives the layout inflated for the loader. It has to agree with the layout ids passed to the
     * three binder builders, which make the same `!= 0` test.
     */
    private fun getAdLayoutRes(): Int {
        if (layoutVariant != 0) {
            return R.layout.ad_interstitial

        } else {
            return R.layout.ad_view_medium
        }
    }

    /**
     * Binder for video native ads, selecting a media layout id per layout. As in
     * buildNativeBinder, only the medium branch sets a text id.
     */
    private fun buildMediaBinder(): NativeMediaBinder {
        val result: NativeMediaBinder
        if (layoutVariant != 0) {
            val builder = NativeMediaBinder.Builder(R.layout.ad_interstitial)
            builder.setIconImageId(R.id.imageView_AdInterstitial_Icon)
            builder.setMediaLayoutId(R.id.adMediaVideoInterstitial)
            builder.setPrivacyInformationIconImageId(R.id.imageView_AdInterstitial_PrivacyIcon)
            builder.setTitleId(R.id.textView_AdInterstitial_Title)
            builder.setCallToActionId(R.id.textView_AdInterstitial_CTA)
            result = builder.build()
        } else {
            val builder = NativeMediaBinder.Builder(R.layout.ad_view_medium)
            builder.setIconImageId(R.id.imageView_NativeAdIcon)
            builder.setMediaLayoutId(R.id.adMediaVideo)
            builder.setPrivacyInformationIconImageId(R.id.imageView_NativeAd_PrivacyIcon)
            builder.setTitleId(R.id.textView_NativeAdTitle)
            builder.setTextId(R.id.textView_NativeAdDesc)
            builder.setCallToActionId(R.id.button_NativeButtonTitle)
            result = builder.build()
        }

        return result
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    /**
     * Both draws happen once per fragment instance. A view recreated for the same instance
     * therefore loads the same kind of ad with the same layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Randomly pick the kind of ad and the layout used for native ads
        adType = (0..4).random()
        layoutVariant = (0..1).random()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ad, container, false)
    }

    /**
     * Releases the loader and banner again when the fragment itself ends, after onDestroyView has
     * already destroyed them.
     */
    override fun onDestroy() {
        super.onDestroy()
        nativeAdLoader?.destroy()
        bannerView?.destroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The ads go with the view they fill: no answer reaches a destroyed view, and a recreated
        // view loads its own.
        nativeAdLoader?.destroy()
        bannerView?.destroy()
    }

    override fun onDetach() {
        super.onDetach()

    }

    /**
     * The view must exist before either load runs, because their callbacks look up frameAd through
     * requireView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        when (adType) {
            0, 1 -> {
                loadNativeAd()
            }
            else -> {
                loadBannerAd()
            }
        }

    }
}
