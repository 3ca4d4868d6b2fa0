/*
 * Robolectric tests of the shop's in-app purchase and ad rows. BillingClient.setTestData seeds the
 * SKU details and the purchases that the next purchase flow returns; tearDown clears both. Helpers
 * build SkuDetails and Purchase objects from JSON, list still-owned purchases to tell whether one
 * was consumed, and find the donation list. The tests cover a donation crediting points and its
 * Firestore record, reopening the shop after back, the rules for selling ad removal, single
 * handling across a pause and resume, row content with the video reward, and the point earned by
 * clicking a native ad.
 */
package idv.kuma.app.komica.fragments.market

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.firebase.firestore.FirebaseFirestore
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.nativeads.MoPubNative
import idv.kuma.app.komica.R
import idv.kuma.app.komica.SntpResponder
import idv.kuma.app.komica.ViewIds
import idv.kuma.app.komica.activities.KomicaHomeActivity
import idv.kuma.app.komica.auth.AccountManager
import idv.kuma.app.komica.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ShopFragmentTest {
    private val sntp = SntpResponder(0).install()
    /**
     * Two ad-removal SKUs use ShopFragment's ids and one is a donation; a row shows each price
     * with its currency, as in "TWD 30".
     */
    private val skus = listOf(sku(ShopFragment.sku30, "T30", "30"), sku(ShopFragment.sku365, "T365", "365"), sku("donate_30", "D30", "99"))
    private val profile get() = AccountManager.instance.userProfile

    @After
    fun tearDown() {
        sntp.close()
        // Resets the billing data so the next test starts with no SKUs and no purchases.
        BillingClient.setTestData(listOf(), listOf())
    }

    private fun sku(id: String, title: String, price: String) =
        SkuDetails("""{"productId":"$id","title":"$title","price":"$price","price_currency_code":"TWD"}""")

    /**
     * The order id becomes the transaction document's id, and "token-" plus the order id becomes
     * the purchase token checked later.
     */
    private fun purchase(id: String, order: String) =
        Purchase("""{"orderId":"$order","productId":"$id","purchaseToken":"token-$order","purchaseTime":1}""", "sig")

    /**
     * A purchase left in this list was not consumed; an empty list means it was.
     */
    private fun owned(activity: FragmentActivity) =
        BillingClient.newBuilder(activity).build().queryPurchases(BillingClient.SkuType.INAPP).purchasesList

    private fun donateList(activity: FragmentActivity) = activity.findViewById<RecyclerView>(ViewIds.recyclerDonateIab)

    @Test
    fun drawerShopTakesADonation() {
        signIn("shop-donor")
        BillingClient.setTestData(skus, listOf())
        val activity = openShop()
        assertTrue(texts(activity.findViewById(ViewIds.tabShop)).containsAll(listOf("贊助", "點數頁面")))
        // Seeded after the shop opens, so the purchase flow started by the click returns this
        // purchase.
        BillingClient.setTestData(skus, listOf(purchase("donate_30", "order-d1")))
        row(donateList(activity), "D30").performClick()
        waitFor { "感謝您的贊助！" in dialogTexts() }
        // The donate_30 purchase leaves the profile at 30 points and is recorded under
        // users/<uid>/transaction/<orderId> with its token.
        assertEquals(30, profile.points)
        val record = FirebaseFirestore.getInstance().collection("users").document("shop-donor")
            .collection("transaction").document("order-d1").get().result!!.data!!
        assertEquals("token-order-d1", record["purchaseToken"])
        assertTrue(owned(activity).isEmpty())
    }

    @Test
    fun theShopOpensAgainAfterBack() {
        BillingClient.setTestData(skus, listOf())
        val activity = openShop()
        activity.onBackPressed()
        idle()
        clickDrawerShop(activity)
        assertTrue("TWD 365" in texts(donateList(activity)))
    }

    @Test
    fun adRemovalNeedsALoginAndIsNotSoldToAnAdFreeAccount() {
        BillingClient.setTestData(skus, listOf())
        val activity = openShop()
        val list = donateList(activity)
        BillingClient.setTestData(skus, listOf(purchase(ShopFragment.sku30, "order-r1")))
        row(list, "T30").performClick()
        idle()
        // Without a sign-in, tapping ad removal shows only the login prompt.
        assertTrue("請先登入，以免購買紀錄遺失。" in dialogTexts())

        signIn("shop-ad-free")
        val until = System.currentTimeMillis() + 5 * DAY
        profile.freeExpired = until
        row(list, "T30").performClick()
        waitFor { "移除廣告到期時間" in dialogTexts() }
        // An account that is already ad-free keeps its expiry, and the purchase stays owned
        // instead of being consumed.
        assertEquals(until, profile.freeExpired)
        assertEquals(1, owned(activity).size)

        ShadowDialog.getLatestDialog().dismiss()
        // Once the expiry is cleared, the same purchase grants 30 days and is consumed.
        profile.freeExpired = 0
        row(list, "T30").performClick()
        waitFor { "移除廣告到期時間" in dialogTexts() }
        assertNear(System.currentTimeMillis() + 30 * DAY, profile.freeExpired)
        assertTrue(owned(activity).isEmpty())
    }

    @Test
    fun aPurchaseIsHandledOnceThoughTheShopResumesBeforeItIsConsumed() {
        signIn("shop-once")
        BillingClient.setTestData(skus, listOf())
        // Built directly rather than through openShop, so the controller is available to pause and
        // resume the activity.
        val controller = Robolectric.buildActivity(KomicaHomeActivity::class.java).setup()
        clickDrawerShop(controller.get())
        BillingClient.setTestData(skus, listOf(purchase("donate_30", "order-o1")))
        row(donateList(controller.get()), "D30").performClick()
        // the store's purchase screen covers the app; the shop resumes before the flow's answer
        controller.pause().resume()
        waitFor { "感謝您的贊助！" in dialogTexts() }
        // The sleep and idle give any second handling of the purchase time to run; the points must
        // still be 30.
        Thread.sleep(200)
        idle()
        assertEquals(30, profile.points)
    }

    @Test
    fun skuRowsShowPricesAndTheVideoRowGivesAdFreeTime() {
        BillingClient.setTestData(skus, listOf())
        val activity = openShop()
        val list = donateList(activity)
        val badge = { text: String -> row(list, text).findViewById<View>(ViewIds.imageDonateListItemSpecialBadge).visibility }
        assertTrue("TWD 30" in texts(row(list, "T30")))
        assertEquals(View.VISIBLE, badge("T365"))
        assertEquals(View.GONE, badge("T30"))

        // With an interstitial queued, the video row grants 30 days of ad removal.
        MoPubInterstitial.queueAd()
        row(list, "看一段影片，暫時移除廣告").performClick()
        waitFor { profile.freeExpired > 0 }
        assertNear(System.currentTimeMillis() + 30 * DAY, profile.freeExpired)

        // A second tap shows the expiry dialog, which carries the expiry formatted as yyyy/MM/dd
        // HH:mm:ss.
        row(list, "看一段影片，暫時移除廣告").performClick()
        waitFor { "移除廣告到期時間" in dialogTexts() }
        val date = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(profile.freeExpired)
        assertTrue(date in dialogTexts())
    }

    @Test
    fun aClickOnTheShopsNativeAdEarnsAPoint() {
        MoPubNative.queueAd("Ad title", "Ad text", "Install")
        // A bare FragmentActivity hosts ShopFragment, so only the fragment's own native ad dialog
        // is shown.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, ShopFragment()).commitNow()
        waitFor { "Ad title" in dialogTexts() }
        val dialog = ShadowDialog.getLatestDialog()
        // The click goes to the cover image's parent view; it earns one point, and the delete view
        // closes the dialog.
        val adView = dialog.findViewById<View>(R.id.imageView_AdInterstitial_Cover).parent as View
        adView.performClick()
        assertEquals(1, profile.points)
        dialog.findViewById<View>(R.id.imageView_AdInterstitial_Delete).performClick()
        assertFalse(dialog.isShowing)
    }
}
