/*
 * Plays a video in a landscape, fullscreen player and surrounds the playback with ads. onCreate
 * reads the source URL, an optional fallback URL list and title data from the intent, and builds
 * the PlayerController. Unless the video_ads_switch extra is false, it also picks one of two
 * in-player ad formats and prepares two interstitial paths. Player state callbacks show the medium
 * ad panel when playback stops or buffers and hide it while playing, and non-HLS load callbacks
 * step through the URL list. Past 75% of the duration, reaching the end or pressing back tries one
 * interstitial, and the shared adShown flag decides when back may leave. onDestroy releases the
 * player and each ad object.
 */
package idv.kuma.app.komica.activities

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar

import app.player.PlayerConfig
import app.player.PlayerController

import app.ads.listener.AdBannerListener

import ads.NativeAdLoader
import ads.NativeAdCallback
import ads.NativeMediaBinder
import ads.StaticNativeRenderer
import ads.VideoNativeRenderer
import ads.ViewBinderHolder

import androidx.core.content.ContextCompat
import androidx.palette.graphics.Palette

import com.facebook.ads.MediaView
import com.facebook.ads.MediaViewListener
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.util.Util
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubView
import com.mopub.nativeads.FacebookAdRenderer
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode

import ads.mopub.helper.views.BannerAdView
import ads.mopub.helper.views.InterstitialAd

import idv.kuma.app.komica.R
import idv.kuma.app.komica.activities.base.BaseActivity
import idv.kuma.app.komica.analytics.AnalyticsEvents
import idv.kuma.app.komica.auth.AccountManager
import idv.kuma.app.komica.auth.AdManager
import idv.kuma.app.komica.auth.AppConfigManager
import idv.kuma.app.komica.util.AppLog
import idv.kuma.app.komica.util.AppVersion
import idv.kuma.app.komica.util.createEventBundle
import idv.kuma.app.komica.util.createScreenBundle
import idv.kuma.app.komica.views.FullscreenDialog
import idv.kuma.app.komica.views.MaterialPlayPauseButton

/**
 * Each instance makes two random rolls. configLevel (1..100) is rolled at construction and decides
 * between the native-dialog and network interstitial. adVariant (0..4) is rolled in onCreate and
 * decides which in-player ad is built. Neither roll changes afterwards.
 */
class KAdsPlayerActivity : BaseActivity() {
    /**
     * Tag passed to every AppLog call in this activity.
     */
    val logTag: String = KAdsPlayerActivity::class.java.simpleName

    /**
     * Set only when adVariant is 0 or 1 and ads are on. Otherwise it stays null, so the onResume
     * load and the onDestroy destroy act on null.
     */
    private var mediumAd: NativeAdLoader? = null
    /**
     * Set only when adVariant is 2 to 4. It is paused and resumed with the activity.
     */
    private var bannerAd: BannerAdView? = null

    /**
     * Renders the native interstitial into adSourceView. On a successful load that view becomes
     * the content of interstitialDialog.
     */
    private var interstitialNativeAd: NativeAdLoader? = null
    private var interstitialDialog: FullscreenDialog? = null
    private var interstitialAd: InterstitialAd? = null
    /**
     * Becomes true once the native interstitial reports a failure. From then on, both
     * loadInterstitial and displayAd take the network interstitial branch for the rest of this
     * activity.
     */
    private var interstitialFailed: Boolean = false
    /**
     * Chooses which interstitial to load using the same test displayAd uses later, so the kind
     * that is shown matches the kind that was loaded. Example: configLevel 30 with
     * animeFinishNativePercent 40 loads the native one; configLevel 50 loads the network
     * interstitial. After a native failure, the flag forces the second branch.
     */
    private fun loadInterstitial() {
        if (!interstitialFailed && configLevel <= AppConfigManager.instance.animeFinishNativePercent) {
            loadNativeAd(interstitialNativeAd)
        } else {
            AdManager.getInstance().loadInterstitial(interstitialAd)
        }
    }

    /**
     * Built in onCreate before any early return, so onDestroy can release it even when the
     * activity finishes at once.
     */
    private var playerHelper: PlayerController? = null

    /**
     * Uniform over 1..100, so a remote percentage p sends values 1..p, which is p of the 100
     * possible rolls, to the native interstitial.
     */
    private var configLevel = (1..100).random()
    private var originalUrl: String? = null
    /**
     * The URL being played. It starts as the explicit url extra, else the first list entry, else
     * originalUrl, and the load listener replaces it while stepping through urlList.
     */
    private var sourceUrl: String? = null
    private var urlList: List<String>? = null
    private var sourceFrom: String? = null
    private var title: String? = null
    /**
     * Set when an interstitial or the native dialog is shown, after the first near-end back press,
     * or from the start when ads are switched off. While true, back leaves and tryShowInterstitial
     * does nothing.
     */
    private var adShown: Boolean = false
    /**
     * Index of the current entry in urlList. Only the load listener advances it.
     */
    private var playlistIndex: Int = 0
    /**
     * True only for a non-null, non-empty list. It turns on URL fallback and keeps the
     * PlayerView's default resize mode.
     */
    private var playlistEnabled: Boolean = false

    /**
     * 0 or 1 (two rolls in five) builds the medium native ad; 2 to 4 (three in five) builds the
     * banner.
     */
    private var adVariant = 0

    /**
     * Runs once the player is READY or a load is canceled. It swaps the loading spinner for the
     * play/pause button and replaces the 0 timeout set in setupPlayer with 5 seconds, so the
     * controls stop being held on screen.
     */
    private fun setupPlayerView() {
        findViewById<PlayerView>(R.id.player_view).controllerShowTimeoutMs = 5000
        findViewById<ProgressBar>(R.id.progress_player_controller).visibility = View.GONE
        findViewById<MaterialPlayPauseButton>(R.id.button_play_pause).apply {
            visibility = View.VISIBLE
        }
    }

    /**
     * Used by the play/pause button, the error listener, canceled loads and the near-end back
     * press. Each pause also reveals the ad panel.
     */
    private fun pausePlayback() {
        playerHelper?.pause()
        showMediumAd()
    }

    private fun resumePlayback() {
        playerHelper?.play()
        hideMediumAd()
    }

    /**
     * The ad container sits inside the PlayerView's controller layout. Turning off hide-on-touch
     * keeps a tap on the ad from also hiding the controls around it.
     */
    private fun showMediumAd() {
        findViewById<MaterialPlayPauseButton>(R.id.button_play_pause).showPlay()
        findViewById<PlayerView>(R.id.player_view).controllerHideOnTouch = false
        findViewById<PlayerView>(R.id.player_view).findViewById<RelativeLayout>(R.id.relative_player_medium_ads).visibility = View.VISIBLE
    }

    /**
     * INVISIBLE rather than GONE keeps the container's space in the controller layout while
     * playback runs.
     */
    private fun hideMediumAd() {
        findViewById<MaterialPlayPauseButton>(R.id.button_play_pause).showPause()
        findViewById<PlayerView>(R.id.player_view).controllerHideOnTouch = true
        findViewById<PlayerView>(R.id.player_view).findViewById<RelativeLayout>(R.id.relative_player_medium_ads).visibility = View.INVISIBLE
    }

    /**
     * Returns true only when playback is past 75% and no ad was shown yet, after handing off to
     * showAdIfReady. Both callers ignore the result.
     */
    private fun tryShowInterstitial(): Boolean {
        return if (isNearEnd() && !adShown) {
            showAdIfReady()
            true
        } else {
            false
        }
    }

    /**
     * Order matters here. The URL must be resolved before setupPlayer, and the ad objects must
     * exist before loadInterstitial. setupInterstitialAd runs before setupInterstitialNative, so a
     * native failure can fall back to a non-null interstitialAd.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kads_player)
        adVariant = (0..4).random()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        val playerBuilder = PlayerController.Builder(this)
        playerHelper = playerBuilder.build(
                loadControl = playerBuilder.createLoadControl(15000, 50000, 2500, 5000),
                drmSessionManager = null
        )
        originalUrl = intent.getStringExtra("exo_source_original_url")
        sourceFrom = intent.getStringExtra("exo_source_from")
        title = intent.getStringExtra("exo_source_title")
        var url = intent.getStringExtra("exo_source_url")
        urlList = intent.getStringArrayListExtra("exo_source_url_list")
        // A missing list gives false through the elvis operator.
        playlistEnabled = urlList?.isNotEmpty() ?: false
        // A list that is present but empty counts as a parse failure. finish() only schedules
        // closing, so onCreate returns here: nothing is played, loaded or logged for it.
        urlList?.run {
            if (isEmpty()) {
                firebaseAnalytics.logEvent(
                        AnalyticsEvents.animationEvent,
                        createEventBundle("15.動畫解析失敗", "BBS 失敗: $sourceFrom", "BBS 失敗: $sourceFrom Title: $title")
                )
                Toast.makeText(this@KAdsPlayerActivity, "此影片解析失敗，回上一頁", Toast.LENGTH_SHORT).show()
                finish()
                return
            } else {
                // playlistIndex is still 0 here, so an absent url extra falls back to the first
                // list entry.
                url = url ?: urlList?.get(playlistIndex)
            }
        }
        // Example: with no url extra and a list [a, b], sourceUrl is a. With neither a url extra
        // nor a list, it is originalUrl.
        sourceUrl = url ?: originalUrl

        // With no usable URL the activity stays open but sets up no player, loads no ads and logs
        // no screen event.
        if (sourceUrl.isNullOrEmpty()) return
        setupPlayer()

        // video_ads_switch false (YouTube links) plays without ads: none is set up or loaded, and
        // back leaves at once as after a shown interstitial.
        adShown = !intent.getBooleanExtra("video_ads_switch", true)
        if (!adShown) {
        setupNativeAds()
        setupInterstitialAd()
        setupInterstitialNative()

        loadInterstitial()
        }
        // Logged once per onCreate that got past the URL check, whether or not ads are on.
        firebaseAnalytics.logEvent(
                AnalyticsEvents.screenEvent,
                createScreenBundle("播放器: $sourceFrom" + "_" + title)
        )
    }

    /**
     * Returns null when sourceUrl is null, which makes prepareMediaSource do nothing. The user
     * agent is built by ExoPlayer's Util from this context and the given name.
     */
    private fun buildMediaSource(): PlayerConfig.Source? {
        return PlayerConfig.Source(
                sourceUrl ?: return null,
                Util.getUserAgent(this, "UserAgent")
        )
    }

    /**
     * Only one in-player format is built per session, so at most one of mediumAd and bannerAd is
     * non-null.
     */
    private fun setupNativeAds() {
        when (adVariant) {
            0, 1 -> setupMediumNative()
            else -> setupBannerAd()
        }
    }

    /**
     * The banner is loaded through AdManager. Each load callback wraps it in a freshly inflated
     * container and hands that container to addAdView, which replaces whatever the panel held.
     */
    private fun setupBannerAd() {
        bannerAd = BannerAdView(this).apply {
            adUnitId = "YOUR_MOPUB_BANNER_AD_UNIT_ID"
            setBannerAdListener(object : AdBannerListener {
                override fun onBannerLoaded(banner: MoPubView?) {
                    val adContainer = LayoutInflater.from(this@KAdsPlayerActivity).inflate(R.layout.ad_view_medium_player_container, null)

                    // A banner that already has a parent is skipped. Android refuses to add a view
                    // that is still attached elsewhere.
                    if (banner?.parent == null) {
                        adContainer.apply {
                            findViewById<FrameLayout>(R.id.frameAdMediumPlayer).apply {
                                removeAllViews()
                                addView(banner)
                            }
                            findViewById<AppCompatImageView>(R.id.imageAdMediumPlayerContainerClose)
                                    .setOnClickListener {
                                        // Here visibility resolves to adContainer, the apply
                                        // receiver, so the close icon hides the whole container
                                        // and not just itself.
                                        visibility = View.GONE
                                    }
                        }
                        addAdView(adContainer)
                    }
                }

                override fun onBannerClicked(banner: MoPubView?) {

                }

                override fun onBannerCollapsed(banner: MoPubView?) {
                }

                override fun onBannerExpanded(banner: MoPubView?) {
                }

                override fun onBannerFailed(banner: MoPubView?, errorCode: MoPubErrorCode?) {
                }

            })
        }
        AdManager.getInstance().loadBanner(bannerAd)
    }

    /**
     * Of the listener callbacks, only onInterstitialShown does anything. It sets adShown, so back
     * then leaves and no further interstitial is tried.
     */
    private fun setupInterstitialAd() {
        interstitialAd = InterstitialAd(this, "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID")
        interstitialAd?.interstitialAdListener = object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialShown(interstitial: MoPubInterstitial?) {
                adShown = true
            }

            override fun onInterstitialFailed(
                    interstitial: MoPubInterstitial,
                    errorCode: MoPubErrorCode
            ) {
            }

            override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {
            }

            override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {

            }

            override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {

            }
        }
    }

    /**
     * Registers three renderers on the native interstitial loader: static image, video media and
     * Facebook media. All three map onto ids in ad_interstitial. adSourceView is inflated once and
     * reused as the render target.
     */
    private fun setupInterstitialNative() {
        interstitialDialog = FullscreenDialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        val bannerViewHolder = ViewBinderHolder.Builder(R.layout.ad_interstitial).apply {
            setTitleId(R.id.textView_AdInterstitial_Title)
            setMainImageId(R.id.imageView_AdInterstitial_Cover)
            setIconImageId(R.id.imageView_AdInterstitial_Icon)
            setCallToActionId(R.id.textView_AdInterstitial_CTA)
            setPrivacyInformationIconImageId(R.id.imageView_AdInterstitial_PrivacyIcon)
        }.build()

        val mediaViewBinder = NativeMediaBinder.Builder(R.layout.ad_interstitial).apply {
            setIconImageId(R.id.imageView_AdInterstitial_Icon)
            setMediaLayoutId(R.id.adMediaVideoInterstitial)
            setPrivacyInformationIconImageId(R.id.imageView_AdInterstitial_PrivacyIcon)

            setTitleId(R.id.textView_AdInterstitial_Title)
            setCallToActionId(R.id.textView_AdInterstitial_CTA)
        }.build()
        val facebookViewBinder = FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.ad_interstitial).apply {
            adIconViewId(R.id.imageAdIcon)
            mediaViewId(R.id.adMediaVideoInterstitialFacebook)
            adChoicesRelativeLayoutId(R.id.relativeAdChoice)
            titleId(R.id.textView_AdInterstitial_Title)
            textId(R.id.textView_AdInterstitial_Content)
            callToActionId(R.id.textView_AdInterstitial_CTA)
        }.build()
        val bannerRenderer = StaticNativeRenderer(bannerViewHolder)
        val nativeVideoRenderer = VideoNativeRenderer(mediaViewBinder)
        val facebookAdRenderer = FacebookAdRenderer(facebookViewBinder)
        // adShown is set when the dialog actually appears, not when show() is called.
        interstitialDialog?.setOnShowListener {
            adShown = true
        }
        val adSourceView = LayoutInflater.from(this).inflate(R.layout.ad_interstitial, null)
        val testFacebookView = adSourceView.findViewById<MediaView>(R.id.adMediaVideoInterstitialFacebook)
        // The listener on the Facebook MediaView only logs each media event.
        testFacebookView.setListener(object : MediaViewListener {
            override fun onFullscreenForeground(mediaView: MediaView?) {
                AppLog.logDebug(logTag, "MediaView onFullscreenForeground()")
            }

            override fun onPause(mediaView: MediaView?) {
                AppLog.logDebug(logTag, "MediaView onPause()")
            }

            override fun onFullscreenBackground(mediaView: MediaView?) {
                AppLog.logDebug(logTag, "MediaView onFullscreenBackground()")
            }

            override fun onExitFullscreen(mediaView: MediaView?) {
                AppLog.logDebug(logTag, "MediaView onExitFullscreen()")
            }

            override fun onVolumeChange(mediaView: MediaView?, volume: Float) {
                AppLog.logDebug(logTag, "MediaView onVolumeChange()")
            }

            override fun onComplete(mediaView: MediaView?) {
                AppLog.logDebug(logTag, "MediaView onComplete()")
            }

            override fun onEnterFullscreen(mediaView: MediaView?) {
                AppLog.logDebug(logTag, "MediaView onEnterFullscreen()")
            }

            override fun onPlay(mediaView: MediaView?) {
                AppLog.logDebug(logTag, "MediaView onPlay()")
            }
        })

        interstitialNativeAd = NativeAdLoader(
                this@KAdsPlayerActivity,
                "YOUR_MOPUB_INTERSTITIAL_NATIVE_AD_UNIT_ID",
                adSourceView,
                object : NativeAdCallback {
                    // On load, this colors the view from its cover image and gives the background
                    // image its own mutated copy of the cover drawable, so changing one does not
                    // change the other. It then wires the delete icon and sets the view as the
                    // dialog content; until this runs, the dialog has no content from the ad.
                    override fun onAdLoaded(adView: View?) {
                        AppLog.logWarning(logTag, "onNativeLoad Interstitial")
                        animateInterstitial(adView)
                        val adDeleteIcon = adView?.findViewById<ImageView>(R.id.imageView_AdInterstitial_Delete)
                        val coverImage = adView?.findViewById<ImageView>(R.id.imageView_AdInterstitial_Cover)
                        val backgroundImage = adView?.findViewById<ImageView>(R.id.imageView_AdInterstitial_CoverBackground)
                        if (backgroundImage != null) {
                            val coverState = coverImage?.drawable?.constantState
                            coverState?.run {
                                backgroundImage.setImageDrawable(coverState.newDrawable().mutate())
                            }
                        }
                        adDeleteIcon?.setOnClickListener {
                            AppLog.logWarning(logTag, "onNativeDismissed")
                            dismissInterstitial()
                        }
                        interstitialDialog?.setContentView(adView)
                    }

                    override fun onAdImpression(view: View?) {
                        AppLog.logWarning(logTag, "onNativeImpression Interstitial")
                    }

                    override fun onAdClicked(view: View?) {
                        AppLog.logWarning(logTag, "onNativeClick Interstitial")
                    }

                    // After a native failure, loadInterstitial now takes the network branch
                    // because the flag is set first.
                    override fun onNativeFail(errorCode: NativeErrorCode) {
                        AppLog.logWarning(logTag, "onNativeFail Interstitial")
                        interstitialFailed = true
                        loadInterstitial()
                    }

                    override fun onNativeLoad(ad: NativeAd?) {
                        AppLog.logWarning(logTag, "onNativeLoad Interstitial")
                    }
                }
        ).apply {
            registerAdRenderer(bannerRenderer)
            registerAdRenderer(nativeVideoRenderer)
            registerAdRenderer(facebookAdRenderer)
        }
    }

    /**
     * Same renderer setup as the interstitial, but bound to ad_view_medium_player ids. The ad is
     * loaded later, on every onResume.
     */
    private fun setupMediumNative() {
        val bannerViewHolder = ViewBinderHolder.Builder(R.layout.ad_view_medium_player).apply {
            setIconImageId(R.id.imageView_NativeAdIcon)
            setMainImageId(R.id.imageView_NativeAdCover)
            setPrivacyInformationIconImageId(R.id.imageView_NativeAd_PrivacyIcon)

            setTitleId(R.id.textView_NativeAdTitle)
            setCallToActionId(R.id.button_NativeButtonTitle)
        }.build()

        val mediaViewBinder = NativeMediaBinder.Builder(R.layout.ad_view_medium_player).apply {
            setIconImageId(R.id.imageView_NativeAdIcon)
            setMediaLayoutId(R.id.adMediaVideo)
            setPrivacyInformationIconImageId(R.id.imageView_NativeAd_PrivacyIcon)

            setTitleId(R.id.textView_NativeAdTitle)
            setTextId(R.id.textView_NativeAdDesc)
            setCallToActionId(R.id.button_NativeButtonTitle)
        }.build()
        val facebookViewBinder = FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.ad_view_medium_player).apply {
            adIconViewId(R.id.imageAdIcon)
            mediaViewId(R.id.adMediaVideoFacebook)
            adChoicesRelativeLayoutId(R.id.relativeAdChoice)
            titleId(R.id.textView_NativeAdTitle)
            textId(R.id.textView_NativeAdDesc)
            callToActionId(R.id.button_NativeButtonTitle)
        }.build()
        val adSourceView = LayoutInflater.from(this).inflate(R.layout.ad_view_medium_player, null)

        val bannerRenderer = StaticNativeRenderer(bannerViewHolder)
        val nativeVideoRenderer = VideoNativeRenderer(mediaViewBinder)
        val facebookAdRenderer = FacebookAdRenderer(facebookViewBinder)

        // The loader renders into the inner layout, but the outer adSourceView is what gets added
        // to the player and hidden by the close button.
        val innerLayout = adSourceView.findViewById<View>(R.id.layout_ad_medium_player)
        mediumAd = NativeAdLoader(
                this@KAdsPlayerActivity,
                "YOUR_MOPUB_MEDIUM_NATIVE_AD_UNIT_ID",
                innerLayout,
                object : NativeAdCallback {
                    // Each successful load makes the outer view visible again, even if the close
                    // button hid it, and moves it into the player's ad panel.
                    override fun onAdLoaded(view: View?) {
                        AppLog.logWarning(logTag, "onNativeLoad")
                        adSourceView.visibility = View.VISIBLE
                        addAdView(adSourceView)
                    }

                    override fun onAdImpression(view: View?) {
                        AppLog.logWarning(logTag, "onNativeImpression")
                    }

                    override fun onAdClicked(view: View?) {
                        AppLog.logWarning(logTag, "onNativeClick")
                        AccountManager.instance.refreshFree()
                    }

                    override fun onNativeFail(errorCode: NativeErrorCode) {
                        AppLog.logWarning(logTag, "onNativeFail")
                    }

                    override fun onNativeLoad(ad: NativeAd?) {
                        AppLog.logWarning(logTag, "onNativeLoad")
                    }
                }
        )
        // Hiding the outer view hides the whole medium ad until the next successful load.
        adSourceView.findViewById<AppCompatImageView>(R.id.imageAdMediumPlayerClose)
                .setOnClickListener {
                    adSourceView.visibility = View.GONE
                }
        mediumAd?.apply {
            registerAdRenderer(bannerRenderer)
            registerAdRenderer(nativeVideoRenderer)
            registerAdRenderer(facebookAdRenderer)
        }
    }

    /**
     * The action bar is the toolbar inside the controller, so the title shows with the player
     * controls. A 0 timeout keeps the controls up until setupPlayerView runs on READY. A URL
     * ending in .m3u8 is prepared as HLS, and any other URL as progressive.
     */
    private fun setupPlayer() {
        setSupportActionBar(findViewById<PlayerView>(R.id.player_view).findViewById<Toolbar>(R.id.toolbar_player_controller))
        setTitle(title)

        findViewById<PlayerView>(R.id.player_view).run {
            controllerShowTimeoutMs = 0
            if (!playlistEnabled) resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        }
        playerHelper?.setPlayerView(findViewById(R.id.player_view))
        prepareMediaSource(buildMediaSource(), sourceUrl?.endsWith(".m3u8") == true)

        // READY while playing hides the panel, and READY while paused shows it. ENDED with
        // playWhenReady shows the panel and tries the interstitial. Buffering always shows the
        // panel.
        playerHelper?.addPlayerStateListener { playWhenReady, playbackState ->
            when (playbackState) {
                Player.STATE_READY -> {
                    setupPlayerView()

                    if (playWhenReady) {
                        hideMediumAd()
                    } else {
                        showMediumAd()
                    }
                }
                Player.STATE_ENDED -> {
                    if (playWhenReady) {
                        showMediumAd()
                        tryShowInterstitial()
                    }
                }
                Player.STATE_BUFFERING -> {
                    showMediumAd()
                }
            }
        }
        // Every time this listener fires for a non-HLS source, it moves to the next URL or gives
        // up. Example: with 3 URLs, index 0 moves to 1 and then to 2; at 2, 2 >= 2 ends the
        // stepping with a failure toast. Without a playlist it only shows the toast. Because of
        // short-circuit evaluation, urlList!! is reached only when playlistEnabled is true, which
        // means the list is non-null.
        playerHelper?.addLoadListener { eventTime, loadEventInfo, mediaLoadData, error, wasCanceled ->
            AppLog.logDebug(logTag, "eventTime: $eventTime\n "
                    + "loadEventInfo: $loadEventInfo\n "
                    + "mediaLoadData: $mediaLoadData\n "
                    + "error: $error\n "
                    + "wasCanceled: $wasCanceled")

            // HLS sources skip all fallback handling; only progressive sources step through the
            // list.
            if (sourceUrl?.endsWith(".m3u8") == true) return@addLoadListener

            if (wasCanceled) {
                setupPlayerView()
                pausePlayback()
            }

            if (!playlistEnabled || playlistIndex >= urlList!!.size - 1) {
                // The failure event is logged only for playlists. A single URL gets the other
                // toast text without logging.
                if (playlistEnabled) firebaseAnalytics.logEvent(
                        AnalyticsEvents.animationEvent,
                        createEventBundle(
                                "15.動畫解析失敗", "BBS 失敗: $sourceFrom",
                                "BBS 失敗: $sourceFrom Size: $playlistIndex"
                        )
                )
                Toast.makeText(
                        this@KAdsPlayerActivity,
                        if (playlistEnabled) "此影片解析失敗，已回報" else "由於此影片需授權認證，故無法正常讀取收看",
                        Toast.LENGTH_LONG
                ).show()
            } else {
                playlistIndex++
                sourceUrl = urlList?.get(playlistIndex)
                prepareMediaSource(buildMediaSource(), sourceUrl?.endsWith(".m3u8") == true)
            }
        }
        // Non-HLS errors pause playback and reveal the ad panel. HLS errors are left to
        // PlayerController.
        playerHelper?.addErrorListener {
            if (sourceUrl?.endsWith(".m3u8") == true) return@addErrorListener

            pausePlayback()
        }
        findViewById<MaterialPlayPauseButton>(R.id.button_play_pause).setOnClickListener {
            // The play icon resumes and the pause icon pauses; any other value is ignored.
            when (findViewById<MaterialPlayPauseButton>(R.id.button_play_pause).state) {
                MaterialPlayPauseButton.STATE_PLAY -> resumePlayback()
                MaterialPlayPauseButton.STATE_PAUSE -> pausePlayback()
            }
        }
    }

    /**
     * Uses integer percent of position over duration and must be strictly above 75. Example: 80000
     * of 100000 ms gives 80, which is true; 75000 gives 75, which is false. An unknown duration,
     * which ExoPlayer reports as negative, or a zero position returns false. With no player
     * attached, it also returns false.
     */
    private fun isNearEnd(): Boolean {
        val player = findViewById<PlayerView>(R.id.player_view).player ?: return false
        if (player.currentPosition > 0 && player.duration > 0) {
            if ((player.currentPosition * 100) / player.duration > 75) {
                return true
            }
        }
        return false
    }

    /**
     * Clears the panel first, so it holds at most one ad view. The new view is centered at 418 by
     * 220 dp, converted to pixels by AppVersion.dpToPx.
     */
    fun addAdView(view: View?) {
        view ?: return
        if (findViewById<PlayerView>(R.id.player_view).findViewById<RelativeLayout>(R.id.relative_player_medium_ads).childCount > 0) {
            findViewById<PlayerView>(R.id.player_view).findViewById<RelativeLayout>(R.id.relative_player_medium_ads).removeAllViews()
        }
        findViewById<PlayerView>(R.id.player_view).findViewById<RelativeLayout>(R.id.relative_player_medium_ads).addView(
                view,
                RelativeLayout.LayoutParams(AppVersion.dpToPx(418), AppVersion.dpToPx(220))
                        .apply {
                            addRule(RelativeLayout.CENTER_IN_PARENT)
                        }
        )
    }

    /**
     * Generates a palette from the cover bitmap asynchronously. When it is ready, three views
     * animate from colorPrimary to the vibrant color over 500 ms, with dark_gray as the fallback
     * when the palette has no vibrant swatch. A missing cover drawable or a recycled bitmap skips
     * all coloring.
     */
    fun animateInterstitial(view: View?) {
        val imageAdCover = view?.findViewById<ImageView>(R.id.imageView_AdInterstitial_Cover)
        val bottomLayout = view?.findViewById<RelativeLayout>(R.id.relativeLayout_AdInterstitial_Bottom_Layout)
        val cta = view?.findViewById<FloatingActionButton>(R.id.fab_AdInterstitial_CTA)
        val imageViewCoverAverageMask = view?.findViewById<View>(R.id.view_AdInterstitial_CoverAverageMask)
        if (imageAdCover?.drawable != null) {
            val bg = (imageAdCover.drawable as BitmapDrawable).bitmap
            if (bg != null && !bg.isRecycled) {
                Palette.from(bg).generate(
                        object : Palette.PaletteAsyncListener {
                            override fun onGenerated(palette: Palette?) {
                                if (palette != null) {
                                    val color = palette.getVibrantColor(ContextCompat.getColor(imageAdCover.context, R.color.dark_gray))
                                    val veryDarkColor = palette.getDarkVibrantColor(ContextCompat.getColor(imageAdCover.context, R.color.dark_gray))
                                    bottomLayout?.run {
                                        // post queues the animation on the view's message queue,
                                        // so it starts from the UI thread even though the palette
                                        // callback fired elsewhere.
                                        post {
                                            val colorAnimation = ValueAnimator.ofObject(
                                                    ArgbEvaluator(), ContextCompat.getColor(view!!.context, R.color.colorPrimary),
                                                    color
                                            )
                                            colorAnimation.duration = 500L
                                            colorAnimation.addUpdateListener { animator -> setBackgroundColor(animator.animatedValue as Int) }
                                            colorAnimation.start()
                                        }
                                    }

                                    imageViewCoverAverageMask?.run {
                                        post {
                                            val colorAnimation = ValueAnimator.ofObject(
                                                    ArgbEvaluator(), ContextCompat.getColor(view!!.context, R.color.colorPrimary),
                                                    color
                                            )
                                            colorAnimation.duration = 500L
                                            colorAnimation.addUpdateListener { animator ->
                                                val argb = animator.animatedValue as Int
                                                // Keeps the animated RGB but fixes alpha at 205 of
                                                // 255, about 80% opaque.
                                                this.setBackgroundColor(Color.argb(205,
                                                        Color.red(argb),
                                                        Color.green(argb),
                                                        Color.blue(argb)))
                                            }
                                            colorAnimation.start()
                                        }
                                    }
                                    cta?.run {
                                        post {
                                            // Darkens the target color for the button. Example: an
                                            // HSV value of 1.0 becomes 0.8, and hue and saturation
                                            // are unchanged.
                                            val hsv = FloatArray(3)
                                            Color.colorToHSV(color, hsv)
                                            hsv[2] *= 0.8f // value component
                                            val bg = Color.HSVToColor(hsv)

                                            val colorAnimation = ValueAnimator.ofObject(
                                                    ArgbEvaluator(), ContextCompat.getColor(view!!.context, R.color.colorPrimary),
                                                    bg
                                            )
                                            colorAnimation.duration = 500L
                                            colorAnimation.addUpdateListener { animator -> backgroundTintList = AppVersion.toColorStateList(animator.animatedValue as Int) }
                                            colorAnimation.start()
                                        }
                                    }
                                }
                            }
                        })
            }
        }
    }

    /**
     * Back leaves at once before the 75% mark or once adShown is true. Otherwise the first press
     * pauses and tries one interstitial.
     */
    override fun onBackPressed() {
        if (adShown || !isNearEnd()) super.onBackPressed()
        else {
            pausePlayback()
            tryShowInterstitial()
            // One try only: when no interstitial could be shown, the next press leaves.
            adShown = true
        }
    }

    /**
     * Dismissing the dialog here keeps it from outliving the activity window.
     */
    override fun onDestroy() {
        playerHelper?.release()
        mediumAd?.destroy()
        bannerAd?.destroy()
        interstitialAd?.destroy()
        interstitialNativeAd?.destroy()
        interstitialDialog?.dismiss()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Only pauses. Playback resumes through the button or a player state change, not in
        // onResume.
        playerHelper?.pause()
        bannerAd?.pause()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate. It passes mediumAd, which
        // may be null, to AdManager.
        loadNativeAd(mediumAd)
        bannerAd?.resume()
    }

    fun dismissInterstitial() {
        interstitialDialog?.dismiss()
    }

    /**
     * Because && binds before ||, this displays when (no ad shown and the dialog is not showing)
     * or the network interstitial reports ready. A null dialog makes isShowing == false evaluate
     * as false. In any other case the dialog is dismissed.
     */
    private fun showAdIfReady() {
        if (!adShown && interstitialDialog?.isShowing == false || interstitialAd?.isReady == true) {
            displayAd()
        } else {
            dismissInterstitial()
        }
    }

    /**
     * Repeats loadInterstitial's branch test, so it shows whichever interstitial kind was loaded.
     * It then logs the ad event, stops playback and brings up the controls behind the ad.
     */
    private fun displayAd() {
        if (!interstitialFailed && configLevel <= AppConfigManager.instance.animeFinishNativePercent) {
            interstitialDialog?.show()
        } else {
            interstitialAd?.show()
        }
        firebaseAnalytics.logEvent(
                AnalyticsEvents.adEventAlt,
                createEventBundle("14.廣告", AnalyticsEvents.playerPauseEvent, AnalyticsEvents.finishEvent)
        )
        findViewById<PlayerView>(R.id.player_view).player.playWhenReady = false
        findViewById<PlayerView>(R.id.player_view).showController()
    }

    /**
     * A null source or a null config leaves the player untouched. The button shows the play icon
     * until the READY listener switches it to pause.
     */
    private fun prepareMediaSource(source: PlayerConfig.Source?, playAsHls: Boolean) {
        source ?: return
        val config = source.config ?: return
        if (playAsHls) {
            playerHelper?.prepareHls(config)
        } else {
            playerHelper?.prepareProgressive(config)
        }
        playerHelper?.play()
        findViewById<MaterialPlayPauseButton>(R.id.button_play_pause).showPlay()
    }

    /**
     * All native loads go through AdManager.checkReward. A null loader is passed straight through,
     * for example when that ad format was never built.
     */
    private fun loadNativeAd(ads: NativeAdLoader?) {
        AdManager.getInstance().checkReward(ads)
    }
}
