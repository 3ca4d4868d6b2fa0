/*
 * Wraps one Play Billing client for one screen. Construction starts the connection, and a
 * successful setup makes the listener query its products before the owned purchases are handed
 * over. Purchases reach the listener from two paths: the purchase flow's callback and
 * queryPurchases. Both pass through the same set of tokens, so each purchase reaches the listener
 * only once per instance. Consumption results also go back to the listener.
 */
package idv.kuma.app.komica.auth

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import idv.kuma.app.komica.util.AppLog

/**
 * Connects to Play Billing for one screen: reports when setup is done, hands owned and newly bought
 * purchases to the listener, and consumes purchase tokens.
 */
class BillingManager(private val activity: Activity, private val listener: PurchaseUpdateListener) :
    PurchasesUpdatedListener {

    interface PurchaseUpdateListener {
        fun queryInAppPurchases()
        fun onTokenConsumed(purchaseToken: String?, result: Int)
        fun onPurchasesUpdated(purchases: List<Purchase>)
    }

    private val tag = BillingManager::class.java.simpleName

    // Tokens already handed to the listener: until its consumption is done, a purchase is reported
    // by the purchase flow and by every queryPurchases (the screen's onResume), yet is handled once.
    private val handedTokens = HashSet<String>()
    /**
     * Registering this object as the listener sends the results of launchBillingFlow to
     * onPurchasesUpdated below.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(activity).setListener(this).build()

    /**
     * The setup result; NOT_INITIALIZED until the connection answers.
     */
    var billingClientResponseCode = NOT_INITIALIZED
        private set

    /**
     * Setup is asynchronous, so queryPurchases or purchase called before OK arrives runs on a
     * client that is not ready.
     */
    init {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(responseCode: Int) {
                billingClientResponseCode = responseCode
                if (responseCode == BillingClient.BillingResponse.OK) {
                    listener.queryInAppPurchases()
                    queryPurchases()
                } else {
                    AppLog.logWarning(tag, "Billing setup failed: $responseCode")
                }
            }

            override fun onBillingServiceDisconnected() {
                // Nothing here reconnects, so the code stays NOT_INITIALIZED until a new
                // BillingManager is created.
                billingClientResponseCode = NOT_INITIALIZED
            }
        })
    }

    /**
     * Hands the owned in-app purchases to the listener.
     */
    fun queryPurchases() {
        val result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        if (result.responseCode == BillingClient.BillingResponse.OK) {
            // HashSet.add returns false for a token already present, so the filter passes only new
            // tokens. For example, with A and B already handed and a query returning A, B and C,
            // the listener gets only C. A null list counts as empty, and the listener is still
            // called with an empty list.
            listener.onPurchasesUpdated((result.purchasesList ?: listOf()).filter { handedTokens.add(it.purchaseToken) })
        } else {
            AppLog.logWarning(tag, "queryPurchases failed: ${result.responseCode}")
        }
    }

    fun queryProducts(type: String, skus: List<String>, responseListener: SkuDetailsResponseListener) {
        val params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build()
        billingClient.querySkuDetailsAsync(params, responseListener)
    }

    fun purchase(sku: String, type: String) {
        val params = BillingFlowParams.newBuilder().setSku(sku).setType(type).build()
        billingClient.launchBillingFlow(activity, params)
    }

    fun consumeToken(token: String) {
        // Tokens stay in handedTokens whatever the result, so a purchase whose consumption fails
        // is not handed again by this instance.
        billingClient.consumeAsync(token, ConsumeResponseListener { responseCode, purchaseToken ->
            listener.onTokenConsumed(purchaseToken, responseCode)
        })
    }

    fun destroy() {
        billingClient.endConnection()
    }

    override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {
        // Any other response, such as a cancelled or failed flow, is only logged and the listener
        // hears nothing.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            listener.onPurchasesUpdated(purchases.filter { handedTokens.add(it.purchaseToken) })
        } else {
            AppLog.logDebug(tag, "onPurchasesUpdated: $responseCode")
        }
    }

    companion object {
        /**
         * The value of billingClientResponseCode before setup answers and after a disconnect.
         */
        const val NOT_INITIALIZED = -1
    }
}
