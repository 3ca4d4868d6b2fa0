/*
 * Robolectric tests for the points list of the shop. Each test seeds products into Firestore and
 * sets points and expiry fields directly on AccountManager's profile. It then opens the shop
 * through the drawer, taps rows and reads the latest dialog through the shared helpers. The tall
 * h2000dp screen lays out enough rows that row() can find them among the list's children.
 */
package idv.kuma.app.komica.fragments.market

import android.graphics.Paint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import idv.kuma.app.komica.SntpResponder
import idv.kuma.app.komica.ViewIds
import idv.kuma.app.komica.auth.AccountManager
import idv.kuma.app.komica.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class PointsFragmentTest {
    /**
     * Installed when each test instance is constructed and closed in tearDown.
     */
    private val sntp = SntpResponder(0).install()
    /**
     * Taken at construction; expiry checks compare against it with assertNear's one-minute
     * tolerance.
     */
    private val now = System.currentTimeMillis()
    private val profile get() = AccountManager.instance.userProfile

    @After
    fun tearDown() = sntp.close()

    /** Products are told apart by their regular cost (other tests may seed the same ids). */
    private fun product(id: Int, cost: Int, specialCost: Int = cost, specialUntil: Long = 0) {
        // specialCost defaults to cost, and a specialUntil of 0 stores an end at the epoch, so a
        // special price applies only when a later end is given.
        FirebaseFirestore.getInstance().collection("products").document("shop-test-$cost")
            .set(mapOf("id" to id, "cost" to cost, "special_cost" to specialCost, "special_cost_expired" to Date(specialUntil)))
    }

    /**
     * Waits until at least one row is laid out.
     */
    private fun openPoints(): RecyclerView =
        openShop().findViewById<RecyclerView>(ViewIds.recyclerPoints).also { list -> waitFor { list.childCount > 0 } }

    /**
     * Counting the shown dialogs before the click means the wait ends only when a new dialog
     * appears, even if an earlier one is still latest.
     */
    private fun buy(list: RecyclerView, price: String) {
        waitFor { price in texts(list) }
        val shown = ShadowDialog.getShownDialogs().size
        row(list, price).performClick()
        waitFor { ShadowDialog.getShownDialogs().size > shown }
    }

    @Test
    fun pointsBuyAdRemovalAfterConfirming() {
        product(1, 313)
        profile.points = 1000
        val list = openPoints()
        buy(list, "313 點")
        assertTrue(dialogTexts().containsAll(listOf("移除廣告 30 天", "313 點", "購買")))
        confirmDialog()
        waitFor { "移除廣告到期時間" in dialogTexts() }
        // 1000 − 313 = 687 points remain, and ad removal runs 30 days from now.
        assertEquals(687, profile.points)
        assertNear(now + 30 * DAY, profile.freeExpired)
    }

    @Test
    fun theSpecialPriceHoldsUntilItsEnd() {
        // Product 2's special price of 261 lasts until tomorrow; product 3's special price of 268
        // ended yesterday.
        product(2, 523, 261, now + DAY)
        product(3, 537, 268, now - DAY)
        profile.points = 1000
        val list = openPoints()
        waitFor { "537 點" in texts(list) && "261 點" in texts(list) }
        val active = row(list, "523 點")
        val cost = active.findViewById<TextView>(ViewIds.textDonateCashListItem)
        assertEquals(View.VISIBLE, active.findViewById<View>(ViewIds.imageDonateListItemSpecialBadge).visibility)
        // Masking with both flags checks that the regular cost is struck through and antialiased.
        assertEquals(Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG, cost.paintFlags and (Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG))
        val over = row(list, "537 點")
        assertEquals(listOf("移除廣告 180 天", "537 點"), texts(over))
        // Once the special price has ended, the regular cost shows without a strike.
        assertEquals(0, over.findViewById<TextView>(ViewIds.textDonateCashListItem).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG)

        buy(list, "523 點")
        // Buying the row that has an active special price charges the special cost.
        assertTrue("261 點" in dialogTexts())
        buy(list, "537 點")
        assertTrue("537 點" in dialogTexts())
    }

    @Test
    fun tooFewPointsOrRunningAccessBuyNothing() {
        // five products in the first range (1–4): the second batch still shows in full
        for ((id, cost) in listOf(1 to 541, 2 to 542, 3 to 543, 4 to 547, 4 to 548)) product(id, cost)
        product(14, 1413)
        // 100 points are below 547, so the only dialog shown is the one text asserted next.
        profile.points = 100
        val list = openPoints()
        buy(list, "547 點")
        assertEquals(listOf("點數不足"), dialogTexts())

        // With both passes already running for 3 days, confirming shows the expiry dialogs but
        // leaves points and expiries unchanged.
        profile.points = 5000
        profile.freeExpired = now + 3 * DAY
        profile.animePageExpired = now + 3 * DAY
        buy(list, "547 點")
        confirmDialog()
        waitFor { "移除廣告到期時間" in dialogTexts() }
        buy(list, "1413 點")
        confirmDialog()
        waitFor { "動畫區通行到期時間" in dialogTexts() }
        assertEquals(5000, profile.points)
        assertEquals(now + 3 * DAY, profile.freeExpired)
        assertEquals(now + 3 * DAY, profile.animePageExpired)
    }

    @Test
    fun theFreeTrialIsGrantedOnce() {
        // The first entry starts at 1 and reads 2 once the trial has been taken.
        profile.page7daysAccessList[0] = 1L
        val list = openPoints()
        waitFor { "免費試用" in texts(list) }
        row(list, "免費試用").performClick()
        idle()
        assertTrue("每個帳號只能試用一次" in dialogTexts())
        confirmDialog()
        waitFor { profile.animePageExpired > 0 }
        idle()
        assertNear(now + 7 * DAY, profile.animePageExpired)
        assertEquals(2L, profile.page7daysAccessList[0])
        assertEquals("已領取免費試用", ShadowToast.getTextOfLatestToast())
        assertTrue("動畫區通行到期時間" in dialogTexts().joinToString())
        // After the trial is claimed, its row is no longer shown.
        assertFalse("免費試用" in texts(list))
    }
}
