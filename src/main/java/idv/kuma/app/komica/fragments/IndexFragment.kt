/*
 * Shows the home screen: a three-column grid of menu members under a full-width promote header
 * that holds a news line, a NEW badge and a native ad card. onAttach and onCreate fix komicaType,
 * and onViewCreated builds the header and adapter, starts loadPromoteInfo and sets up the ad
 * loader. refreshPromote is where the results meet: it stops the refresh spinner, sets the header
 * text and badge from displayMode, and rebuilds the member list. Menu listeners are added in
 * onResume and removed in onPause. A search swaps the adapter's list for AppConfigManager results
 * until the next refresh.
 */
package idv.kuma.app.komica.fragments

import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.facebook.ads.MediaView
import com.facebook.ads.MediaViewListener
import com.mopub.nativeads.AdapterHelper
import com.mopub.nativeads.GooglePlayServicesAdRenderer
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import com.mopub.nativeads.ViewBinder
import com.rx2androidnetworking.Rx2AndroidNetworking
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import ads.NativeAdCallback
import ads.NativeAdLoader
import ads.NativeMediaBinder
import ads.StaticNativeRenderer
import ads.VideoNativeRenderer
import ads.ViewBinderHolder
import idv.kuma.app.komica.R
import idv.kuma.app.komica.KomicaActivity
import idv.kuma.app.komica.activities.Komica2HomeActivity
import idv.kuma.app.komica.activities.KomicaHomeActivity
import idv.kuma.app.komica.analytics.AnalyticsEvents
import idv.kuma.app.komica.analytics.WebUrlFormatterUtils
import idv.kuma.app.komica.auth.AccountManager
import idv.kuma.app.komica.auth.AdManager
import idv.kuma.app.komica.auth.AppConfigManager
import idv.kuma.app.komica.auth.MenuLoader
import idv.kuma.app.komica.auth.callback.MenuLoadListener
import idv.kuma.app.komica.entities.KomicaMenuMember
import idv.kuma.app.komica.fragments.callback.BaseFragment
import idv.kuma.app.komica.ui.SpacingItemDecoration
import idv.kuma.app.komica.util.AppLog
import idv.kuma.app.komica.util.createEventBundle
import idv.kuma.app.komica.views.SpecialBadgeDrawable
import org.json.JSONObject

/**
 * Forwards member clicks to the host activity and reacts to menu changes from AppConfigManager.
 */
class IndexFragment : BaseFragment(), OnPromoteClickListener, AppConfigManager.MenuListener {
    val TAG: String = IndexFragment::class.java.simpleName

    /**
     * Set only when the host is one of the two home activities; otherwise null, and onPromoteClick
     * drops the click.
     */
    private var listener: OnPromoteClickListener? = null
    /**
     * Only the value 2 has its own branch: refreshPromote then takes members from MenuLoader. Any
     * other value uses AppConfigManager.menuGroups.
     */
    private var komicaType = 1

    /**
     * Starts empty and is handed to the adapter at creation; refreshPromote replaces it with the
     * flattened member list.
     */
    private var menuMembers: List<KomicaMenuMember> = mutableListOf()
    /**
     * Header row at adapter position 0; the news text, the badge and the ad card are all looked up
     * inside it.
     */
    var promoteView: View? = null
    var nativeAdLoader: NativeAdLoader? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // onAttach runs before onCreate, so this activity-based type is only a default that the
        // arguments can overwrite.
        if (context is KomicaHomeActivity) {
            komicaType = 1
            listener = context
        } else if (context is Komica2HomeActivity) {
            komicaType = 2
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
        arguments?.let {
            // getInt returns 0 when the key is missing, so arguments without "komica_type" give
            // type 0, which refreshPromote treats like 1.
            komicaType = it.getInt("komica_type")
            AppLog.logDebug(TAG, "KomicaType: $komicaType")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.menu_index, menu)
        val searchItem = menu.findItem(R.id.action_search)
        val searchManager = activity?.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchView = searchItem?.actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                analytics.logEvent(AnalyticsEvents.searchEvent, createEventBundle("01. KomicaMenu", AnalyticsEvents.searchEvent, "搜尋_" + query))
                // The search result goes straight into the adapter and menuMembers is left
                // untouched, so the next refreshPromote restores the full list.
                val list = AppConfigManager.instance.searchMembers(query)

                val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view_index)
                (recyclerView.adapter as IndexPromoteAdapter).members = list
                recyclerView.adapter?.notifyDataSetChanged()
                // Returning false leaves the submit to SearchView's default handling as well.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }
        })
        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))
        searchView.setIconifiedByDefault(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_index, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with onResume so the singletons stop calling into this fragment while it is
        // paused.
        AccountManager.instance.setMenuLoadListener(null)
        AppConfigManager.instance.removeMenuListener(this)
    }

    override fun onResume() {
        super.onResume()
        activity?.title = "首頁"
        // Registered on each resume, so menu changes made while paused arrive only as later
        // callbacks.
        AppConfigManager.instance.addMenuListener(this)
        AccountManager.instance.setMenuLoadListener(menuUpdateListener)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Inflated with no parent and passed to the adapter as its header, so the same instance is
        // what refreshPromote and the ad callback edit.
        promoteView = LayoutInflater.from(context).inflate(R.layout.adapter_index_promote, null)
        promoteView?.findViewById<TextView>(R.id.text_index_adapter_promote)?.setOnClickListener { view ->
            val context = view.context
            val dialog = MaterialDialog(context)
            // The message is the promoteInfo string stored by loadPromoteInfo, rendered as HTML.
            dialog.message(null, AppConfigManager.instance.defaultMessage) { html() }
                    .title(R.string.message_news)
            dialog.show()
            // Example: displayMode 5 and adCount 3 give 2 > 0, so the badge is hidden and 5 is
            // saved as the seen channel. refreshPromote then sees 5 equal to the saved channel and
            // keeps the badge off.
            val displayContent = AppConfigManager.instance.displayMode - AppConfigManager.instance.adCount
            if (displayContent > 0) {
                promoteView?.findViewById<ImageView>(R.id.imageIndexAdapterPromoteBadge)?.visibility = View.GONE
                AccountManager.instance.saveDisplayMessageChannel(AppConfigManager.instance.displayMode)
            }
        }

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view_index)
        // The host activity must be a KomicaActivity or this cast throws.
        recyclerView.adapter = IndexPromoteAdapter(promoteView!!, menuMembers, komicaType, requireActivity() as KomicaActivity)
        (recyclerView.adapter as IndexPromoteAdapter).clickListener = this
        // Three columns; the lookup below gives position 0 all three spans, so the header fills
        // one row and each member takes one cell.
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 3)
        // The promote header takes the whole row.
        (recyclerView.layoutManager as GridLayoutManager).spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (position == 0) 3 else 1
            }
        }
        recyclerView.addItemDecoration(SpacingItemDecoration())

        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout_index)
        refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadPromoteInfo()
            }
        })
        // First load; the spinner is cleared either by refreshPromote on success or by onError.
        loadPromoteInfo()

        initNativeAds()

        // The ad request starts two seconds after the view is created, by which time initNativeAds
        // has already assigned nativeAdLoader.
        view.postDelayed(object : Runnable {
            override fun run() {
               AdManager.getInstance().showRandomAd(nativeAdLoader)
            }
        }, 2000L)
    }

    /**
     * Describes the ad_view_medium layout to the ad SDKs. One binder has a media slot for video
     * ads and the other a main image for static ads. Three renderers are then registered so the
     * loader can render each ad kind into that layout.
     */
    private fun initNativeAds() {
        val fbMediumBinder = NativeMediaBinder.Builder(R.layout.ad_view_medium)
            .setIconImageId(R.id.imageView_NativeAdIcon)
            .setMediaLayoutId(R.id.adMediaVideo)
            .setPrivacyInformationIconImageId(R.id.imageView_NativeAd_PrivacyIcon)
            .setTitleId(R.id.textView_NativeAdTitle)
            .setTextId(R.id.textView_NativeAdDesc)
            .setCallToActionId(R.id.button_NativeButtonTitle)
            .build()
        val mopubBinder = ViewBinderHolder.Builder(R.layout.ad_view_medium)
            .setIconImageId(R.id.imageView_NativeAdIcon)
            .setMainImageId(R.id.imageView_NativeAdCover)
            .setPrivacyInformationIconImageId(R.id.imageView_NativeAd_PrivacyIcon)
            .setTitleId(R.id.textView_NativeAdTitle)
            .setTextId(R.id.textView_NativeAdDesc)
            .setCallToActionId(R.id.button_NativeButtonTitle)
            .build()

        val mediumView = LayoutInflater.from(context).inflate(R.layout.ad_view_medium, null)
        val mediaView = mediumView.findViewById<MediaView>(R.id.adMediaVideoFacebook)
        // The listener only logs play, pause and complete events; the other media events are
        // ignored.
        mediaView.setListener(object : MediaViewListener {
            override fun onVolumeChange(mediaView: MediaView?, volume: Float) {
            }

            override fun onFullscreenBackground(mediaView: MediaView?) {
            }

            override fun onPause(mediaView: MediaView) {
                AppLog.logDebug(TAG, "MediaView onPause: $mediaView")
            }

            override fun onFullscreenForeground(mediaView: MediaView?) {
            }

            override fun onPlay(mediaView: MediaView) {
                AppLog.logDebug(TAG, "MediaView onPlay: $mediaView")
            }

            override fun onComplete(mediaView: MediaView) {
                AppLog.logDebug(TAG, "MediaView onComplete: $mediaView")
            }

            override fun onExitFullscreen(mediaView: MediaView?) {
            }

            override fun onEnterFullscreen(mediaView: MediaView?) {
            }

        })
        val videoNativeRenderer = VideoNativeRenderer(fbMediumBinder)
        val adMobRenderer = GooglePlayServicesAdRenderer(fbMediumBinder.binder)
        val staticNativeRenderer = StaticNativeRenderer(mopubBinder)

        nativeAdLoader = NativeAdLoader(context, "YOUR_MOPUB_AD_UNIT_ID", object : NativeAdCallback {
            override fun onAdClicked(view: View?) {
                AppLog.logWarning(TAG, "onNativeClick")
                context?.let {
                    // Each ad click, whether reported by the loader or by the native ad's own
                    // listener, awards points through this call.
                    AccountManager.instance.addPoints(3, 1)
                }
            }

            override fun onNativeFail(errorCode: NativeErrorCode) {
                AppLog.logWarning(TAG, "onNativeFail")
            }

            override fun onAdLoaded(view: View?) {
            }

            // Renders the loaded ad into the header card, replacing any ad already shown there,
            // then refreshes the header row.
            override fun onNativeLoad(nativeAd: NativeAd?) {
                AppLog.logWarning(TAG, "onNativeLoad")

                context?.let {
                    val helper = AdapterHelper(it, 0, 3)
                    val adView = helper.getAdView(null, promoteView?.findViewById<FrameLayout>(R.id.cardIndexAdapterPromote), nativeAd, ViewBinder.Builder(0).build())
                    // Routes the native ad's own click and impression events into this callback,
                    // so those clicks also award points.
                    nativeAd?.setMoPubNativeEventListener(object : NativeAd.MoPubNativeEventListener {
                        override fun onClick(view: View) {
                            onAdClicked(view)
                        }

                        override fun onImpression(view: View) {
                            onAdImpression(view)
                        }
                    })
                    nativeAd?.renderAdView(adView)
                    promoteView?.findViewById<FrameLayout>(R.id.cardIndexAdapterPromote)?.let {
                        it.visibility = View.VISIBLE
                    }

                    // Clears the card first, so each load leaves at most one ad view in it.
                    if ((promoteView?.findViewById<FrameLayout>(R.id.cardIndexAdapterPromote)?.childCount ?: 0) > 0) {
                        promoteView?.findViewById<FrameLayout>(R.id.cardIndexAdapterPromote)?.removeAllViews()
                    }

                    // A view that already has a parent cannot be added again, so the ad view is
                    // only attached when it is free.
                    if (adView.parent == null) {
                        promoteView?.findViewById<FrameLayout>(R.id.cardIndexAdapterPromote)?.addView(adView)
                    }
                    // Rebinds the grid so the header row shows the newly added ad.
                    refreshPromote()
                }
            }

            override fun onAdImpression(view: View?) {
                AppLog.logWarning(TAG, "onNativeImpression")
            }
        })
        nativeAdLoader?.registerAdRenderer(videoNativeRenderer)
        nativeAdLoader?.registerAdRenderer(adMobRenderer)
        nativeAdLoader?.registerAdRenderer(staticNativeRenderer)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
    }

    /**
     * Posts its work to the UI thread because it is also reached from ad and menu callbacks. When
     * the activity is gone, nothing is done.
     */
    fun refreshPromote() {
        activity?.runOnUiThread(object : Runnable {
            override fun run() {
                view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout_index)?.let {
                    it.isRefreshing = false
                }
                // The view is null after onDestroyView, and this check stops a late callback from
                // touching a missing layout.
                if (view?.findViewById<RecyclerView>(R.id.recycler_view_index) != null) {
                    val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view_index)
                    (recyclerView.adapter as IndexPromoteAdapter).headerView!!.findViewById<TextView>(R.id.text_index_adapter_promote).text = "最新消息"

                    val displayMode = AppConfigManager.instance.displayMode
                    val adsCount = AppConfigManager.instance.adCount
                    // The badge needs both a positive difference and an unseen mode. Example:
                    // displayMode 5, adCount 3 and saved channel 4 show NEW. After the header is
                    // tapped the saved channel becomes 5, and the badge stays off.
                    if ((displayMode - adsCount) > 0 && displayMode != AccountManager.instance.displayMessageChannel) {

                        val badgeDrawable = SpecialBadgeDrawable.BadgeDrawableBuilder()
                                .setShape(2)
                                .setColor(ContextCompat.getColor(recyclerView.context, R.color.green_deep))
                                .setCornerRadius(50F)
                                .setText("NEW")
                                .build()
                        (recyclerView.adapter as IndexPromoteAdapter).headerView!!.findViewById<ImageView>(R.id.imageIndexAdapterPromoteBadge).setImageDrawable(badgeDrawable)
                        (recyclerView.adapter as IndexPromoteAdapter).headerView!!.findViewById<ImageView>(R.id.imageIndexAdapterPromoteBadge).visibility = View.VISIBLE

                    }
                    // The grid holds every member of this home's menu (a pull-to-refresh also ends a search).
                    menuMembers = (if (komicaType == 2) MenuLoader.instance.groups.orEmpty() else AppConfigManager.instance.menuGroups).flatMap { it.members }
                    (recyclerView.adapter as IndexPromoteAdapter).members = menuMembers
                    // A full rebind, since the list, header text and badge may all have changed.
                    recyclerView.adapter?.notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * Turns a member index into an adapter position. With the header present the offset is 1, so
     * index 2 maps to position 3.
     */
    fun notifyPromoteItemChanged(index: Int) {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view_index)
        val offset = if (promoteView != null) 1 else (recyclerView.adapter as IndexPromoteAdapter).memberRowCount
        val realIndex = index + offset
        recyclerView.adapter?.notifyItemChanged(realIndex)
    }

    /**
     * With the header present, member index 0 is adapter position 1.
     */
    fun notifyPromoteItemsRemoved(index: Int) {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view_index)
        val offset = if (promoteView != null) 1 else 0
        val realIndex = offset + index
        recyclerView.adapter?.notifyItemRemoved(realIndex)
    }

    override fun onSettingsChanged() {

    }

    /**
     * A menu change rebuilds the member list from the current menu source by way of
     * refreshPromote.
     */
    override fun onMenuChanged() {
        refreshPromote()
    }

    companion object

    /**
     * Set on AccountManager in onResume and cleared in onPause. It only redraws the adapter's
     * current list and does not rebuild menuMembers.
     */
    private val menuUpdateListener = object : MenuLoadListener {
        override fun onMenuLoaded(members: MutableList<KomicaMenuMember>?) {
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view_index)
            recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Fetches the promote info over the network with the response cache bypassed, and handles the
     * result on the main thread. It runs at startup and on each pull-to-refresh.
     */
    fun loadPromoteInfo() {
        val url = WebUrlFormatterUtils.getPromoteListUrl()
        Rx2AndroidNetworking.get(url)
                .doNotCacheResponse()
                .getResponseOnlyFromNetwork()
                .build()
                .jsonObjectSingle
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<JSONObject> {
                    override fun onSubscribe(d: Disposable) {}
                    // Stores the code and the message before refreshPromote, because
                    // refreshPromote reads displayMode to decide the badge.
                    override fun onSuccess(appInfo: JSONObject) {
                        // infoCode becomes displayMode, which drives the badge here and the badge
                        // hiding in the header click handler.
                        AppConfigManager.instance.displayMode = appInfo.getInt("infoCode")
                        AppConfigManager.instance.defaultMessage = appInfo.getString("promoteInfo")
                        refreshPromote()
                    }

                    // A failure only stops the spinner; the stored mode and message stay as they were.
                    override fun onError(e: Throwable) {
                        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout_index)?.isRefreshing = false
                    }
                })
    }

    /**
     * Passes the clicked member to the host activity when one was captured in onAttach.
     */
    override fun onPromoteClick(member: KomicaMenuMember?) {
        listener?.onPromoteClick(member)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
