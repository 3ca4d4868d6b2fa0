/*
 * Shows a donation list whose first row offers ad-free time for watching an interstitial, and
 * whose other rows show the billing SKUs in skuList; taps are reported through listener.
 * onViewCreated builds the dialogs first, then prepares the three ads, then attaches
 * DonateAdapter. When the native ad loads, styleNativeAdView feeds its cover bitmap to Palette,
 * and PaletteTintListener animates the ad's colours before it is shown in the fullscreen dialog.
 * The donate interstitial is loaded only when the first row is tapped. It extends expiry through
 * AccountManager by 30 when shown, or by 15 plus an alert when it fails. onDestroy destroys all
 * three ads and dismisses the dialog.
 */
package idv.kuma.app.komica.fragments.market

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onShow
import com.android.billingclient.api.SkuDetails
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import ads.mopub.helper.views.InterstitialAd
import ads.NativeAdCallback
import ads.NativeAdLoader
import ads.StaticNativeRenderer
import ads.ViewBinderHolder
import idv.kuma.app.komica.R
import idv.kuma.app.komica.ViewIds
import idv.kuma.app.komica.ui.ListDividerDecoration
import idv.kuma.app.komica.auth.AccountManager
import idv.kuma.app.komica.auth.AdManager
import idv.kuma.app.komica.auth.NetworkTime
import idv.kuma.app.komica.util.AppLog
import idv.kuma.app.komica.util.AppVersion
import idv.kuma.app.komica.views.FullscreenDialog
import idv.kuma.app.komica.views.SpecialBadgeDrawable

/**
 * A null listener makes every row tap a no-op apart from the ad-free flow on the first row.
 */
class DonateIabFragment : Fragment() {
    val logTag: String = DonateIabFragment::class.java.simpleName
    private var nativeAd: NativeAdLoader? = null
    private var dialog: FullscreenDialog? = null
    private var alertDialog: MaterialDialog? = null
    private var rewardInterstitial: InterstitialAd? = null
    private var donateInterstitial: InterstitialAd? = null

    /**
     * The setter calls requireView(), so assigning before onCreateView or after the view is
     * destroyed throws IllegalStateException; before onViewCreated attaches the adapter, the list
     * is only stored. Any assignment rebinds every row.
     */
    var skuList: List<SkuDetails> = listOf()
        set(value) {
            field = value
            val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.recyclerDonateIab)
            recyclerView.adapter?.notifyDataSetChanged()
        }
    var listener: PurchaseListener? = null

    /**
     * Animates from colorPrimary to the cover's vibrant colour over 500 ms for the bottom layout,
     * the mask and the call-to-action button; imageView supplies only the Context for colour
     * lookups.
     */
    private class PaletteTintListener(private val imageView: ImageView, private val layout:
        RelativeLayout, private val view: View, private val averageMask: View, private val button:
        FloatingActionButton) : Palette.PaletteAsyncListener {
        override fun onGenerated(palette: Palette?) {
            palette?.run {
                // dark_gray is the fallback when the palette has no vibrant swatch.
                val vibrant = getVibrantColor(ContextCompat.getColor(imageView.context,
                        R.color.dark_gray))
                val darkVibrant = getDarkVibrantColor(ContextCompat.getColor(imageView.context,
                        R.color.dark_gray))
                // Each animation is posted to its target view, so it starts on that view's UI
                // thread.
                layout.post {
                    ValueAnimator.ofObject(ArgbEvaluator(), ContextCompat.getColor(view.context,
                            R.color.colorPrimary), vibrant).apply {
                        duration = 500
                        addUpdateListener {
                            val color = it.animatedValue as Int
                            layout.setBackgroundColor(color)
                        }
                        start()
                    }
                }
                averageMask.post {
                    ValueAnimator.ofObject(ArgbEvaluator(), ContextCompat.getColor(view.context,
                            R.color.colorPrimary), vibrant).apply {
                        duration = 500
                        addUpdateListener {
                            val color = it.animatedValue as Int
                            // The alpha is fixed at 205 of 255 (about 80% opaque) while the RGB
                            // follows the animation. For example, an animated 0xFF3366CC becomes
                            // 0xCD3366CC.
                            val maskColor = Color.argb(205, Color.red(color), Color
                                    .green(color), Color.blue(color))
                            averageMask.setBackgroundColor(maskColor)
                        }
                        start()
                    }
                }
                button.post {
                    val hsv = FloatArray(3)
                    Color.colorToHSV(vibrant, hsv)
                    // Scaling the HSV value by 0.8 keeps the hue and darkens the button; for
                    // example, a vibrant colour with value 1.0 becomes 0.8.
                    hsv[2] *= 0.8f
                    val darkerButton = Color.HSVToColor(hsv)
                    ValueAnimator.ofObject(ArgbEvaluator(), ContextCompat.getColor(view.context,
                            R.color.colorPrimary), darkerButton).apply {
                        duration = 500
                        addUpdateListener {
                            val color = it.animatedValue as Int
                            button.backgroundTintList = AppVersion.toColorStateList(color)
                        }
                        start()
                    }
                }
            }
        }
    }
    /**
     * Only logs; the result is not passed on from here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLog.logWarning(logTag, "onActivityResult")
    }

    /**
     * Sets up the native ad that is shown in the fullscreen dialog once loaded.
     */
    private fun initNativeAd() {
        // Maps ids in ad_interstitial to the ad's title, image, icon, call-to-action and privacy
        // slots; the renderer fills exactly these views.
        val adBuilder = ViewBinderHolder.Builder(R.layout.ad_interstitial).apply {
            setTitleId(R.id.textView_AdInterstitial_Title)
            setMainImageId(R.id.imageView_AdInterstitial_Cover)
            setIconImageId(R.id.imageView_AdInterstitial_Icon)
            setCallToActionId(R.id.textView_AdInterstitial_CTA)
            setPrivacyInformationIconImageId(R.id.imageView_AdInterstitial_PrivacyIcon)
        }
        val adRenderer = StaticNativeRenderer(adBuilder.build())
        nativeAd = NativeAdLoader(context, ADS_MOPUB_NATIVE_AD_ID, R.layout.ad_interstitial, object
            : NativeAdCallback {
            override fun onNativeLoad(ad: NativeAd?) {
                AppLog.logWarning(logTag, "onNativeLoad Interstitial")
            }

            override fun onNativeFail(code: NativeErrorCode) {
                AppLog.logWarning(logTag, "onNativeFail Interstitial")
            }

            override fun onAdLoaded(view: View?) {
                AppLog.logWarning(logTag, "onNativeLoad Interstitial")
                view?.run {
                    // Runs after rendering, because styleNativeAdView reads the cover bitmap that
                    // the renderer has already set.
                    styleNativeAdView(this)
                    val delete = findViewById<View>(R.id.imageView_AdInterstitial_Delete) as ImageView
                    val cover = findViewById<View>(R.id.imageView_AdInterstitial_Cover) as ImageView
                    val coverBackground = findViewById<View>(R.id
                            .imageView_AdInterstitial_CoverBackground) as ImageView
                    // A new drawable from the cover's constant state, followed by mutate(), gives
                    // the background its own instance, so changes to one do not alter the other.
                    if (cover.drawable != null&&cover.drawable.constantState !=
                            null) {
                        coverBackground.setImageDrawable(cover.drawable.constantState!!.newDrawable()
                                .mutate())
                    }
                    // The close icon only dismisses the dialog; the loader is kept until
                    // onDestroy.
                    delete.setOnClickListener {
                        AppLog.logWarning(logTag, "onNativeDismissed")
                        dismissDialog()
                    }
                    // dialog is non-null here because onViewCreated creates it before initNativeAd
                    // runs.
                    dialog?.setContentView(this)
                    dialog?.show()
                }
            }

            override fun onAdImpression(view: View?) {
                AppLog.logWarning(logTag, "onNativeImpression Interstitial")
            }

            override fun onAdClicked(view: View?) {
                AppLog.logWarning(logTag, "onNativeClick Interstitial")
                // Points are added only while the fragment still has a Context.
                context?.let { AccountManager.instance.addPoints(3, 1) }
            }
        })
        nativeAd?.apply { registerAdRenderer(adRenderer) }
        // Registration must come before this call, so that the loader AdManager receives can
        // already render.
        AdManager.getInstance().checkReward(nativeAd)
    }

    private fun initRewardInterstitial() {
        // Its load starts at once below, and every listener callback is empty, so its outcome has
        // no effect here.
        rewardInterstitial = InterstitialAd(activity, ADS_MOPUB_FREE_INTERSTITIAL).apply {
            interstitialAdListener = object : MoPubInterstitial.InterstitialAdListener {
                override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {

                }

                override fun onInterstitialShown(interstitial: MoPubInterstitial?) {

                }

                override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {

                }

                override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {

                }

                override fun onInterstitialFailed(interstitial: MoPubInterstitial?, errorCode:
                MoPubErrorCode?) {

                }
            }
        }
        AdManager.getInstance().loadInterstitial(rewardInterstitial)
    }

    private fun initDonateInterstitial() {
        // Only built here; it is loaded solely from the first list row's click handler.
        donateInterstitial = InterstitialAd(activity, ADS_MOPUB_DONATE_INTERSTITIAL).apply {
            interstitialAdListener = object : MoPubInterstitial.InterstitialAdListener {
                override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {

                }

                override fun onInterstitialShown(interstitial: MoPubInterstitial?) {
                    // Showing the ad grants 30; a load failure grants 15 instead.
                    AccountManager.instance.renewExpired(30)
                }

                override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {

                }

                override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
                    // requireView() throws if the view is gone when the callback arrives.
                    val donateProgress = requireView().findViewById<ProgressBar>(R.id
                            .progressDonateIab)
                    donateProgress.visibility = View.GONE
                    // show() is called only when the interstitial reports ready; otherwise the
                    // spinner just hides.
                    if (interstitial?.isReady == true) {
                        interstitial.show()
                    }
                }

                override fun onInterstitialFailed(interstitial: MoPubInterstitial?, errorCode:
                MoPubErrorCode?) {
                    val donateProgress = requireView().findViewById<ProgressBar>(R.id
                            .progressDonateIab)
                    donateProgress.visibility = View.GONE

                    // alertDialog exists because onViewCreated builds it before
                    // initDonateInterstitial.
                    alertDialog?.show()
                    AccountManager.instance.renewExpired(15)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState:
    Bundle?): View? = inflater.inflate(R.layout.fragment_donate_iab, container, false)

    /**
     * Ads are released in onDestroy, not onDestroyView, so they outlive a recreated view within
     * the same fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        nativeAd?.apply { destroy() }
        rewardInterstitial?.apply { destroy() }
        donateInterstitial?.apply { destroy() }
        dismissDialog()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Inner so it can read skuList, listener, getString and the interstitials of the enclosing
     * fragment.
     */
    private inner class DonateAdapter : RecyclerView.Adapter<DonateAdapter.DonateViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DonateViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.adapter_donate_iab,
                    parent, false)
            return DonateViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: DonateViewHolder, position: Int) {
            // Row 0 is the ad-free row; row n binds skuList[n - 1]. For example, position 1 uses
            // index 0 and position 4 uses index 3.
            val realPosition = if (position == 0) 0 else position - 1
            if (position == 0) {
                with(holder.itemView) {
                    findViewById<AppCompatTextView>(ViewIds.textDonateListItem)
                            .setText(R.string.ad_free_watch_video)
                    findViewById<AppCompatImageView>(ViewIds.imageDonateListItem).visibility =
                            View.VISIBLE
                    findViewById<AppCompatTextView>(ViewIds.textDonateCashListItem).visibility =
                            View.GONE
                }
                holder.itemView.setOnClickListener {
                    // Asks for the network time; if the account is already ad-free at that time,
                    // the listener refreshes. Otherwise the spinner shows and the donate
                    // interstitial loads. The error callback is empty, so a failed time request
                    // leaves the row unchanged.
                    NetworkTime.instance.requestTime({
                        if (AccountManager.instance.isAdFree(it)) {
                            listener?.onRefresh()
                        } else {
                            val donateProgress = requireView().findViewById<ProgressBar>(R.id
                                    .progressDonateIab)
                            donateProgress.visibility = View.VISIBLE
                            AdManager.getInstance().loadInterstitial(donateInterstitial)
                        }
                    }, { })
                }
            } else if (realPosition <= 3) {
                // Covers indexes 0 to 3 (positions 1 to 4): these rows show the item image and may
                // show the limited-offer badge when the SKU matches ShopFragment's limited-offer
                // SKU.
                if (skuList[realPosition].sku == ShopFragment.getLimitedOfferSku()) {
                    val badge = SpecialBadgeDrawable.BadgeDrawableBuilder().apply {
                        setShape(SpecialBadgeDrawable.SHAPE_ROUNDED_RECT)
                        // context!! throws if the fragment is detached during binding.
                        setColor(ContextCompat.getColor(context!!, R.color.colorAccent))
                        setCornerRadius(50.0f)
                        setText(getString(R.string.donate_limit_offer))
                    }.build()
                    holder.itemView.findViewById<ImageView>(ViewIds
                            .imageDonateListItemSpecialBadge).setImageDrawable(badge)
                    holder.itemView.findViewById<ImageView>(ViewIds
                            .imageDonateListItemSpecialBadge).visibility = View.VISIBLE
                } else {
                    // Hidden explicitly because holders are recycled; without this, a badge set
                    // for an earlier row would stay.
                    holder.itemView.findViewById<ImageView>(ViewIds
                            .imageDonateListItemSpecialBadge).visibility = View.GONE
                }
                with(holder.itemView) {
                    findViewById<AppCompatImageView>(ViewIds.imageDonateListItem).visibility =
                            View.VISIBLE
                    findViewById<AppCompatTextView>(ViewIds.textDonateCashListItem).visibility =
                            View.VISIBLE
                    findViewById<AppCompatTextView>(ViewIds.textDonateListItem).text = skuList[
                            realPosition].title
                    findViewById<AppCompatTextView>(ViewIds.textDonateCashListItem).text = getString(
                                R.string.donate_currency, skuList[realPosition].priceCurrencyCode, skuList[
                            realPosition].price)
                }

                holder.itemView.setOnClickListener {
                    // Reports the DONATE type code, the index into skuList and the SKU id.
                    listener?.onItemResult(ShopFragment.PurchaseType.DONATE.code, realPosition,
                            skuList[realPosition].sku)
                }
            } else {
                // Rows after the fifth hide the item image but still show title and price.
                with(holder.itemView) {
                    findViewById<AppCompatImageView>(ViewIds.imageDonateListItem).visibility =
                            View.GONE
                    findViewById<AppCompatTextView>(ViewIds.textDonateCashListItem).visibility =
                            View.VISIBLE
                    findViewById<AppCompatTextView>(ViewIds.textDonateListItem).text = skuList[
                            realPosition].title
                    findViewById<AppCompatTextView>(ViewIds.textDonateCashListItem).text = getString(
                            R.string.donate_currency, skuList[realPosition].priceCurrencyCode, skuList[
                            realPosition].price)
                }
                holder.itemView.setOnClickListener {
                    listener?.onItemResult(ShopFragment.PurchaseType.DONATE.code, realPosition,
                            skuList[realPosition].sku)
                }
            }
        }

        /**
         * One more than the SKU count because of the ad-free row; an empty skuList still yields
         * that single row.
         */
        override fun getItemCount(): Int = skuList.size + 1

        inner class DonateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    /**
     * The cover must hold a BitmapDrawable, or the cast throws. A null or recycled bitmap skips
     * tinting, and the ad keeps its layout colours.
     */
    fun styleNativeAdView(view: View) {
        val cover = view.findViewById<View>(R.id.imageView_AdInterstitial_Cover) as ImageView
        val bottom = view.findViewById<View>(R.id.relativeLayout_AdInterstitial_Bottom_Layout) as RelativeLayout
        val button = view.findViewById<View>(R.id.fab_AdInterstitial_CTA) as FloatingActionButton
        val averageMask = view.findViewById<View>(R.id.view_AdInterstitial_CoverAverageMask)
        val bitmap = cover.drawable as BitmapDrawable
        if (bitmap.bitmap == null || bitmap.bitmap.isRecycled) {
            return
        }
        // generate() works asynchronously and reports to PaletteTintListener when the palette is
        // ready.
        Palette.from(bitmap.bitmap).generate(PaletteTintListener(cover, bottom, view, averageMask,
                button))
    }

    fun dismissDialog() {
        dialog?.dismiss()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built once per view with a translucent, title-less fullscreen theme; the native ad's
        // view becomes its content when loaded.
        dialog = FullscreenDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        // Prompt shown when the donate interstitial fails to load
        alertDialog = MaterialDialog(view.context).apply {
            // The message and button are applied in the onShow callback, so they are set each time
            // the dialog opens.
            this.onShow {
                it.message(R.string.message_ad_interstitial_reward)
                it.positiveButton(R.string.confirm) { dialog ->
                    dialog.dismiss()
                }
            }
        }
        // Runs after both dialogs exist, because the ad callbacks show and dismiss them.
        initRewardInterstitial()
        initNativeAd()
        initDonateInterstitial()
        // The adapter is attached last; skuList assignments made before this point only store the
        // list.
        view.findViewById<RecyclerView>(ViewIds.recyclerDonateIab).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(ListDividerDecoration(context, 1))
            adapter = DonateAdapter()
        }
    }

    /**
     * Ad unit ids passed to the native loader and to the reward and donate interstitials.
     */
    private companion object {
        const val ADS_MOPUB_NATIVE_AD_ID = "YOUR_MOPUB_NATIVE_AD_UNIT_ID"
        const val ADS_MOPUB_FREE_INTERSTITIAL = "YOUR_MOPUB_FREE_INTERSTITIAL_AD_UNIT_ID"
        const val ADS_MOPUB_DONATE_INTERSTITIAL = "YOUR_MOPUB_DONATE_INTERSTITIAL_AD_UNIT_ID"
    }
}
