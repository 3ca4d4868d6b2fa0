/*
 * Runs the shop screen: a two-page pager holding donation SKUs and point items, backed by a
 * BillingManager that is created on attach and destroyed on destroy. Taps on the pages arrive
 * through onItemResult and onPointsSpent. These check login state and network time before they
 * start a Play purchase or spend points. Completed purchases come back through onPurchasesUpdated,
 * or onActivityResult for request 10001. They are recorded in CloudSync, renewed through
 * AccountManager, and end with a dialog showing the new expiry or a thank-you. Product details
 * fetched from Play are cached in skuDetails and pushed to the donate page.
 */
package idv.kuma.app.komica.fragments.market

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.android.material.tabs.TabLayout
import idv.kuma.app.komica.R
import idv.kuma.app.komica.ViewIds
import idv.kuma.app.komica.auth.AccountManager
import idv.kuma.app.komica.auth.AppConfigManager
import idv.kuma.app.komica.auth.BillingManager
import idv.kuma.app.komica.auth.CloudSync
import idv.kuma.app.komica.auth.NetworkTime
import idv.kuma.app.komica.fragments.callback.BaseFragment
import idv.kuma.app.komica.loadmore.ImagePagerAdapter
import idv.kuma.app.komica.util.AppLog
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import kotlin.math.roundToInt

class ShopFragment : BaseFragment(),
    BillingManager.PurchaseUpdateListener,
    PurchaseListener {

    /**
     * Log tag passed to the AppLog.logDebug calls below.
     */
    private val tag = ShopFragment::class.java.simpleName
    private lateinit var tabAdapter: ImagePagerAdapter

    private lateinit var billingManager: BillingManager
    /**
     * Four remove-ad SKUs followed by three donation SKUs, and this order is kept in the list that
     * filterSkuDetailsBySkus hands to the donate page.
     */
    private val allSkus = listOf(
        sku30,
        sku90,
        sku180,
        sku365,
        "donate_30",
        "donate_90",
        "donate_150"
    )
    private val billingSkus = allSkus
    /**
     * Cache of the last product query result, empty until queryInAppPurchases replaces it as a
     * whole.
     */
    private var skuDetails: List<SkuDetails> = mutableListOf()
    /**
     * Stays -1 when there is no arguments bundle; Bundle.getInt yields 0 when the key is absent.
     * The value is passed to PointsFragment.setType.
     */
    private var campaignPoint = -1

    private fun showAnimeTicketTimeLimit() {
        showPurchaseDateDialog(
            R.string.message_anime_ticket_time_limit,
            AccountManager.instance.userProfile.animePageExpired
        )
    }

    /**
     * Shown when a remove-ad SKU is chosen while logged out; inside show the receiver is the
     * dialog itself, so the button dismisses this dialog.
     */
    private fun showLoginRequiredDialog() {
        context?.apply {
            MaterialDialog(this).show {
                message(R.string.message_please_login_to_avoid_error)
                positiveButton(R.string.confirm, click = LoginDialogDismisser(this))
            }
        }
    }

    private fun showRemoveAdLimit() {
        showPurchaseDateDialog(
            R.string.message_remove_ad_limit,
            AccountManager.instance.userProfile.freeExpired
        )
    }

    private fun showDonateThanks() {
        context?.apply {
            MaterialDialog(this).show {
                message(R.string.message_thanks_for_your_donate)
                positiveButton(R.string.confirm, click = ThanksDialogDismisser(this))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 10001 reads productId from the purchase JSON, maps it to days, and awards type-2
        // points before renewing the expiry.
        if (requestCode == 10001) {
            val purchaseData = data?.getStringExtra("INAPP_PURCHASE_DATA")
            if (resultCode == Activity.RESULT_OK) {
                try {
                    val sku = JSONObject(purchaseData).getString("productId")
                    val period = when (sku) {
                        sku30 -> 30
                        sku90 -> 90
                        sku180 -> 180
                        sku365 -> 365
                        else -> 0
                    }
                    // For example, 365 days gives 36.5, which rounds to 37 points; 30 days gives
                    // 3; donation SKUs map to 0 days and so 0 points.
                    val pointValue = (period / 10.0).roundToInt()
                    AccountManager.instance.addPoints(2, pointValue)
                    AccountManager.instance.renewExpired(period) {
                        // The callback picks the dialog by SKU, and an unlisted productId matches
                        // neither branch and shows nothing.
                        when (sku) {
                            "donate_30", "donate_90", "donate_150" -> showDonateThanks()
                            sku30, sku90, sku180, sku365 -> showRemoveAdLimit()
                        }
                    }
                } catch (e: JSONException) {
                    // Malformed JSON is only logged, and no points or renewal are applied because
                    // both calls come after the parse.
                    AppLog.logError("Failed to parse purchase data.")
                    e.printStackTrace()
                }

            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast requires the host context to be an Activity. BillingManager receives this
        // fragment as its purchase-update listener and is released in onDestroy.
        billingManager = BillingManager(context as Activity, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val queryRequest = SkuDetailsParams.newBuilder().apply {
            setSkusList(billingSkus)
            setType(BillingClient.SkuType.INAPP)
        }

        arguments?.apply {
            campaignPoint = getInt("key_point_campaign")
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_shop, container, false)

    override fun onDestroy() {
        super.onDestroy()
        billingManager.destroy()
    }

    override fun onResume() {
        super.onResume()

        // Purchases are queried only while the billing client reports an OK response code;
        // otherwise resuming does nothing.
        if (billingManager.billingClientResponseCode == BillingClient.BillingResponse.OK) {
            billingManager.queryPurchases()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The child fragment manager makes the pages belong to this fragment.
        tabAdapter = ImagePagerAdapter(childFragmentManager)

        val pageSkuDonate = DonateIabFragment()
        val pagePoints = PointsFragment()

        // Page order matters: queryInAppPurchases reads index 0 as DonateIabFragment.
        tabAdapter.addFragment(pageSkuDonate, getString(R.string.donate_page))
        tabAdapter.addFragment(pagePoints, "點數頁面")

        pageSkuDonate.listener = this
        pagePoints.setListener(this)
        // Passes the campaign value from the arguments, or -1 when none were given.
        pagePoints.setType(campaignPoint)

        view.findViewById<ViewPager>(ViewIds.viewPagerShop).apply {
            // A limit above the two pages keeps both alive instead of recreating them on swipe.
            offscreenPageLimit = 5
            adapter = tabAdapter
        }

        view.findViewById<TabLayout>(ViewIds.tabShop).apply {
            setupWithViewPager(view.findViewById(ViewIds.viewPagerShop))
        }
    }

    /**
     * Refresh only redisplays the current remove-ad expiry.
     */
    override fun onRefresh() {
        showRemoveAdLimit()
    }

    /**
     * Asks Play for the details of all seven SKUs; the answer refreshes the cache and the donate
     * page.
     */
    override fun queryInAppPurchases() {
        billingManager.queryProducts(
            BillingClient.SkuType.INAPP,
            allSkus,
            SkuDetailsResponseListener { responseCode, skuDetailsList ->
                AppLog.logDebug(tag, skuDetailsList.toString())
                // A null list becomes empty, so the donate page then receives an empty list.
                skuDetails = skuDetailsList ?: mutableListOf()

                // Needs onViewCreated to have run first, because tabAdapter is lateinit.
                val donatePage = tabAdapter.getFragment(0) as DonateIabFragment
                donatePage.skuList = filterSkuDetailsBySkus(allSkus)
            }
        )
    }

    /**
     * Keeps the order of skus and drops any SKU without cached details; for example, if only
     * donate_30 and remove_ads_90_sub were returned, the result is [remove_ads_90_sub, donate_30].
     */
    private fun filterSkuDetailsBySkus(skus: List<String>): MutableList<SkuDetails> {
        val found = mutableListOf<SkuDetails>()
        skus.forEach { sku ->
            val details = skuDetails.find { it.sku == sku }
            details?.let { found.add(it) }
        }
        return found
    }

    /**
     * Point type 101 buys remove-ad time and 102 buys anime ticket time. If the network time shows
     * an active period, the existing expiry is shown and no points are spent. Other types and
     * time-request errors do nothing.
     */
    override fun onPointsSpent(points: Int, pointType: Int, itemId: Int) {
        NetworkTime.instance.requestTime({ time ->
            when (pointType) {
                101 -> {
                    if (AccountManager.instance.isAdFree(time)) {
                        showRemoveAdLimit()
                    } else {
                        handlePurchaseResult(points, pointType, itemId)
                    }
                }
                102 -> {
                    if (AccountManager.instance.hasActiveSubscription(time)) {
                        showAnimeTicketTimeLimit()
                    } else {
                        handlePurchaseResult(points, pointType, itemId)
                    }
                }
                else -> return@requestTime
            }
        }, IgnoreErrorHandler)

    }

    override fun onItemResult(purchaseType: Int, skuIndex: Int, productCode: String) {
        // Donation SKUs go straight to purchase without a login check. Remove-ad SKUs need a login
        // and are refused while the account is ad-free at network time, in which case the current
        // expiry is shown.
        if (productCode == "donate_30" || productCode == "donate_90" || productCode == "donate_150") {
            billingManager.purchase(productCode, BillingClient.SkuType.INAPP)
        } else if (productCode == sku30 || productCode == sku90 || productCode == sku180 || productCode == sku365) {
            if (!AccountManager.instance.isLoggedIn) {
                showLoginRequiredDialog()
            } else {
                NetworkTime.instance.requestTime({ time ->
                    if (AccountManager.instance.isAdFree(time)) {
                        showRemoveAdLimit()
                    } else {
                        billingManager.purchase(productCode, BillingClient.SkuType.INAPP)
                    }
                }, IgnoreErrorHandler)
            }
        }
    }

    /**
     * Zero points changes nothing. Otherwise points are added and settings listeners notified
     * before the period is renewed; for example, type 102 with item 12 renews the subscription by
     * 90 days. Item ids outside the mapped sets give a period of 0.
     */
    private fun handlePurchaseResult(points: Int, pointType: Int, itemId: Int) {
        when (points) {
            0 -> return
            else -> {
                AccountManager.instance.addPoints(pointType, points)
                AppConfigManager.instance.notifySettingsChanged()

                // 101 renews the remove-ad period, 102 the anime ticket period
                when (pointType) {
                    101 -> {
                        val period = when (itemId) {
                            1 -> 30
                            2 -> 90
                            3 -> 180
                            4 -> 365
                            else -> 0
                        }

                        AccountManager.instance.renewExpired(period) {
                            AppLog.logDebug(tag, "setNewExpired")
                            showRemoveAdLimit()
                        }
                    }
                    102 -> {
                        val period = when (itemId) {
                            11 -> 30
                            12 -> 90
                            13 -> 180
                            14 -> 365
                            else -> 0
                        }
                        AccountManager.instance.renewSubscription(period) { showAnimeTicketTimeLimit() }
                    }
                }

            }
        }
    }

    /**
     * Consumption results are only logged.
     */
    override fun onTokenConsumed(purchaseToken: String?, result: Int) {
        AppLog.logDebug(tag, "token: $purchaseToken -> result: $result")
    }

    /**
     * Each purchase is mapped from SKU to days, with donations giving 0. Its record is stored in
     * CloudSync under orderId, and then its token is consumed.
     */
    override fun onPurchasesUpdated(purchases: List<Purchase>) {
        purchases.forEach { purchase ->
            val period =
                when (purchase.sku) {
                    sku30 -> 30
                    sku90 -> 90
                    sku180 -> 180
                    sku365 -> 365
                    else -> 0
                }
            // These fields are kept so that a failed upload can be saved as JSON by
            // handlePurchaseRecordFail.
            val record = hashMapOf(
                "orderId" to purchase.orderId,
                "purchaseToken" to purchase.purchaseToken,
                "signature" to purchase.signature,
                "sku" to purchase.sku,
                "purchaseTime" to purchase.purchaseTime
            )
            CloudSync.instance.addTransaction(
                purchase.orderId,
                record,
                {
                    handlePurchaseRecordSuccess(period)
                },
                {
                    handlePurchaseRecordFail(
                        period,
                        record
                    )
                }
            )
            // Runs right after addTransaction returns rather than from its callbacks, so
            // consumption does not wait for the record outcome.
            billingManager.consumeToken(purchase.purchaseToken)
        }
    }

    /**
     * A period of 0, from a donation or an unlisted SKU, only thanks the user. Otherwise the
     * period is still renewed, and the record is saved through recordFailure inside the renewal
     * callback.
     */
    private fun handlePurchaseRecordFail(period: Int, record: HashMap<String, *>) {
        AppLog.logDebug(tag, "onPurchaseRecordFail")
        if (period != 0) {
            AccountManager.instance.renewExpired(period) {
                AppLog.logDebug(tag, "setNewExpired")
                showRemoveAdLimit()
                // Each map entry becomes one JSON key, e.g. orderId, purchaseToken, signature, sku
                // and purchaseTime.
                val recordJson = JSONObject().apply {
                    record.forEach {
                        put(it.key, it.value)
                    }
                }.toString()
                AccountManager.instance.recordFailure(recordJson)
            }
        } else
            showDonateThanks()
    }

    /**
     * Same branching as the failure path, without saving the record.
     */
    private fun handlePurchaseRecordSuccess(period: Int) {
        AppLog.logDebug(tag, "onPurchaseRecordSuccess")
        if (period != 0) {
            AccountManager.instance.renewExpired(period) {
                AppLog.logDebug(tag, "setNewExpired")
                showRemoveAdLimit()
            }
        } else
            showDonateThanks()
    }

    /**
     * The time is in epoch milliseconds; DateFormat.format accepts a Long as a Number of
     * milliseconds.
     */
    private fun showPurchaseDateDialog(messageRes: Int, time: Long) {
        context?.apply {
            MaterialDialog(this).show {
                title(messageRes)
                message(
                    text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        SimpleDateFormat("yyyy/MM/dd HH:mm:ss", resources.configuration.locales.get(0)).format(time)
                    else
                        SimpleDateFormat("yyyy/MM/dd HH:mm:ss", resources.configuration.locale).format(time)
                )
                positiveButton(R.string.confirm, click = DateDialogDismisser(this))
            }
        }
    }

    object Defaults {
        val guestPoints = 0
    }

    enum class PurchaseType(val code: Int) {
        DONATE(1)
    }

    companion object {
        /**
         * Returns the 365-day remove-ad SKU.
         */
        fun getLimitedOfferSku() = sku365

        /**
         * Remove-ad SKU ids, whose day counts match the periods mapped in onActivityResult and
         * onPurchasesUpdated.
         */
        val sku30 = "remove_ads_30_sub"
        val sku90 = "remove_ads_90_sub"
        val sku180 = "remove_ads_180_sub"
        val sku365 = "remove_ads_365_sub"
    }
}
