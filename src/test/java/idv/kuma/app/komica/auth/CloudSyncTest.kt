/*
 * Checks CloudSync against Firestore. Documents are read back with get().result, so these reads
 * rely on the task being complete already. Each test signs in by putting a new id based on
 * nanoTime on the shared profile, so documents from other tests do not collide. Writes go through
 * CloudSync or AccountManager and are compared field by field with the profile, while reads from
 * the cloud are polled with waitFor. The dynamic-link test drives KomicaHomeActivity with view
 * intents and reads the activity it starts.
 */
package idv.kuma.app.komica.auth

import android.content.Intent
import android.net.Uri
import com.google.firebase.firestore.FirebaseFirestore
import idv.kuma.app.komica.SntpResponder
import idv.kuma.app.komica.activities.ImageActivity
import idv.kuma.app.komica.activities.KomicaHomeActivity
import idv.kuma.app.komica.activities.SectionDetailsActivity
import idv.kuma.app.komica.entities.KomicaMenuMember
import idv.kuma.app.komica.entities.KomicaMenuMemberJson
import idv.kuma.app.komica.entities.PriceInfo
import idv.kuma.app.komica.fragments.market.ProductsCallback
import idv.kuma.app.komica.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date


@RunWith(RobolectricTestRunner::class)
class CloudSyncTest {

    /** A point history entry as CloudSync writes it. */
    class PointRecord(@JvmField var code: Int = 0, @JvmField var message: String? = null,
                      @JvmField var points: Int = 0, @JvmField var currentPoints: Int = 0)

    private val profile get() = AccountManager.instance.userProfile

    /**
     * Splits the path at its first slash: users/u1/transaction/order-1 becomes collection users
     * and document u1/transaction/order-1. A missing document gives null data.
     */
    private fun doc(path: String) = FirebaseFirestore.getInstance().collection(path.substringBefore('/'))
            .document(path.substringAfter('/')).get().result!!.data

    private fun history(uid: String) = FirebaseFirestore.getInstance().collection("users/$uid/PointHistory")
            .get().result!!.toObjects(PointRecord::class.java)

    /**
     * Stores the new id on the profile and returns it.
     */
    private fun signedIn(): String = ("u" + System.nanoTime()).also { profile.userId = it }

    @Test
    fun aDonationIsRecordedWithItsPointsAndHistoryButNotWhileSignedOut() {
        val uid = signedIn()
        CloudSync.instance.setUserProfile()
        var recorded = false
        // A signed-in donation with sku donate_30 writes the transaction under its order id, sets
        // points to 30 and adds a single history entry with code 1.
        CloudSync.instance.addTransaction("order-1", hashMapOf("sku" to "donate_30"), { recorded = true }, {})
        waitFor { recorded }
        assertEquals("donate_30", doc("users/$uid/transaction/order-1")!!["sku"])
        assertEquals(30L, doc("users/$uid")!!["points"])
        val entry = history(uid).single()
        assertEquals(listOf(1, 30, 30, "贊助獲得"), listOf(entry.code, entry.points, entry.currentPoints, entry.message))

        profile.userId = null
        var failed = false
        // When signed out, only the failure callback runs, so recorded stays true and points stay
        // 30.
        CloudSync.instance.addTransaction("order-2", hashMapOf("sku" to "donate_30"), { recorded = false }, { failed = true })
        assertTrue(failed && recorded)
        assertEquals(30, profile.points)
    }

    @Test
    fun pointChangesKeepTheLabelOfTheirCodeInTheHistory() {
        // Code 102 carries a label and code 7 has none; from 5 points, a change of -3 leaves 2,
        // which is recorded as currentPoints.
        listOf(102 to "前往動畫禁區", 7 to null).forEach { (code, label) ->
            val uid = signedIn()
            profile.points = 5
            AccountManager.instance.addPoints(code, -3)
            val entry = history(uid).single()
            assertEquals(listOf(code, -3, 2, label), listOf(entry.code, entry.points, entry.currentPoints, entry.message))
        }
    }

    @Test
    fun theUserDocumentIsMadeOnTheFirstFetchAndReadBackLater() = SntpResponder(0).install().use {
        val uid = signedIn()
        profile.name = "Kuma"
        profile.points = 3
        CloudSync.instance.fetchUserData()
        // The first fetch finds no document and writes the profile's name and points; numbers are
        // read back as Long, hence 3L.
        waitFor { doc("users/$uid") != null }
        assertEquals(listOf("Kuma", 3L), listOf(doc("users/$uid")!!["name"], doc("users/$uid")!!["points"]))

        // Once the values are changed in the cloud, the second fetch copies them into the profile.
        FirebaseFirestore.getInstance().collection("users").document(uid).update("name", "Cloud", "points", 9L)
        CloudSync.instance.fetchUserData()
        waitFor { profile.name == "Cloud" }
        assertEquals(9, profile.points)
    }

    @Test
    fun expiryDatesPushTokenAndVersionGoToTheUserDocument() = SntpResponder(0).install().use {
        val uid = signedIn()
        CloudSync.instance.setUserProfile()
        var done = 0
        AccountManager.instance.renewExpired(30) { done++ }
        AccountManager.instance.renewSubscription(7) { done++ }
        waitFor { done == 2 }
        CloudSync.instance.updatePushToken("token-1")
        // Sending the same token twice must leave one entry in devices.
        CloudSync.instance.updatePushToken("token-1")
        CloudSync.instance.updateVersionInfo()
        val user = doc("users/$uid")!!
        assertEquals(listOf(profile.freeExpired, profile.animePageExpired), listOf(user["freeExpired"], user["animePageExpired"]))
        assertEquals("token-1", user["push_token"])
        assertEquals(1, (user["devices"] as List<*>).size)
        assertTrue(user["version"] is String && user["lastAccessTime"] is Date)
    }

    @Test
    fun productsInTheIdRangeComeOrderedByIdWithTheirPrices() {
        val end = Date(System.currentTimeMillis() + 60_000)
        // The ids are out of order, and 300, 305 and 311 fall outside 301 to 304, so only four
        // products may come back, sorted.
        listOf(303, 300, 301, 311, 304, 302, 305).forEach {
            FirebaseFirestore.getInstance().collection("products").document("acc-$it")
                    .set(mapOf("id" to it, "cost" to 10, "special_cost" to 5, "special_cost_expired" to end))
        }
        var found: List<PriceInfo>? = null
        CloudSync.instance.queryProducts(301, 304, object : ProductsCallback {
            override fun onSuccess(products: List<PriceInfo>) { found = products }
            override fun onFailure(exception: Exception) = throw exception
        })
        waitFor { found != null }
        assertEquals(listOf(301, 302, 303, 304), found!!.map { it.itemId })
        // The special price of 5 still applies at the moment of its expiry, and the normal cost of
        // 10 applies one millisecond later.
        assertEquals(listOf(5, 10), listOf(found!![0].priceFor(end.time), found!![0].priceFor(end.time + 1)))
    }

    @Test
    fun favouritesFollowTheSideWithTheLaterSyncTime() = SntpResponder(0).install().use {
        val uid = signedIn()
        val child = KomicaMenuMember("s", "us", 0, 0, "A", listOf())
        // Cloud favourites for menu 1 sit under key k with SyncTime 50; loading adopts that list,
        // with its nested child, and that time.
        FirebaseFirestore.getInstance().collection("favorites").document(uid).set(mapOf("SyncTime" to 50L,
                "k" to listOf(KomicaMenuMember("A", "ua", 1, 1, "G", listOf(child))), "k2" to listOf<Any>()))
        CloudSync.instance.loadFavorites(uid, 1)
        waitFor { AccountManager.instance.syncTime == 50L }
        val member = KomicaMenuMemberJson.fromJsonObjects(AccountManager.instance.getFavorites(1)).single()
        assertEquals(listOf("A", "s"), listOf(member.title, member.children!!.single().title))

        AccountManager.instance.saveMember(2, "B", KomicaMenuMember("B", "ub", 2, 2, "G2", listOf()))
        // A local syncTime of 100 is later than the cloud's 50, so loading writes the local menu-2
        // list under k2 and stamps a new sync time near now, locally and in the cloud.
        AccountManager.instance.syncTime = 100L
        CloudSync.instance.loadFavorites(uid, 2)
        waitFor { AccountManager.instance.syncTime > 100L }
        val cloud = doc("favorites/$uid")!!
        assertEquals(AccountManager.instance.syncTime, cloud["SyncTime"])
        assertTrue(Math.abs(System.currentTimeMillis() - AccountManager.instance.syncTime) < 5000)
        assertEquals("B", ((cloud["k2"] as List<*>).single() as Map<*, *>)["title"])
    }

    @Test
    fun aDynamicLinkOpensTheImageViewerOrTheBoard() {
        // With webType=0 the image viewer opens on the link without that parameter; with webType=1
        // the board opens, using the title parameter as its title and type 1.
        val image = open("https://img.example/a.png?webType=0")
        assertEquals(ImageActivity::class.java.name, image.component!!.className)
        assertEquals("https://img.example/a.png", image.getStringExtra("imageCurrentUrl"))
        val board = open("https://board.example/b/?title=B&webType=1")
        assertEquals(SectionDetailsActivity::class.java.name, board.component!!.className)
        assertEquals(listOf("https://board.example/b/?title=B", "B", 1),
                listOf(board.getStringExtra("key_web_url"), board.getStringExtra("key_web_title"), board.getIntExtra("key_web_type", 0)))
        // a link without its type opens nothing
        val home = Robolectric.buildActivity(KomicaHomeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://board.example/b/"))).setup().get()
        // Gives the home screen a turn to handle the link before the check that nothing was
        // started.
        waitFor { true }
        assertNull(shadowOf(home).peekNextStartedActivity())
    }

    /**
     * Builds the home screen from a view intent, waits until it has started another activity, and
     * returns that intent.
     */
    private fun open(link: String): Intent {
        val home = Robolectric.buildActivity(KomicaHomeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        waitFor { shadowOf(home).peekNextStartedActivity() != null }
        return shadowOf(home).nextStartedActivity
    }
}
