/*
 * Tests the two home activities with the board menu and the news text served by a MockWebServer.
 * startServer points WebUrlFormatterUtils' menu and promote URLs at the server, and stopServer
 * clears them. The dispatcher counts requests and reads the mutable menu and promoteFails fields,
 * so a test can change what the next fetch returns. Since Robolectric draws nothing, the helpers
 * lay the views out by hand and find rows by their visible text, in the drawer before the rest of
 * the screen.
 */
package idv.kuma.app.komica.activities

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mopub.nativeads.MoPubNative
import idv.kuma.app.komica.KomicaActivity
import idv.kuma.app.komica.R
import idv.kuma.app.komica.SntpResponder
import idv.kuma.app.komica.analytics.WebUrlFormatterUtils
import idv.kuma.app.komica.auth.AccountManager
import idv.kuma.app.komica.auth.AdManager
import idv.kuma.app.komica.auth.AppConfigManager
import idv.kuma.app.komica.auth.AuthManager
import idv.kuma.app.komica.fragments.IndexFragment
import idv.kuma.app.komica.fragments.IndexPromoteAdapter
import idv.kuma.app.komica.fragments.market.ShopFragment
import idv.kuma.app.komica.waitFor
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The two home screens with their drawers, the menu and news coming from a local server. */
@RunWith(RobolectricTestRunner::class)
class HomeScreensTest {
    private val server = MockWebServer()
    /**
     * Both counters are bumped on the server's dispatch thread and read by the tests inside
     * waitFor loops.
     */
    private var menuRequests = 0
    private var promoteRequests = 0
    /**
     * The menu JSON served next; a test swaps it to change what a menu refresh returns.
     */
    private var menu = MENU
    /**
     * When true, /promote answers 500 instead of the news JSON.
     */
    private var promoteFails = false

    @Before
    fun startServer() {
        server.setDispatcher(object : Dispatcher() {
            // Any path other than the two URLs set below is answered with 404.
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                "/menu" -> MockResponse().setBody(menu).also { menuRequests++ }
                "/promote" -> (if (promoteFails) MockResponse().setResponseCode(500)
                        else MockResponse().setBody("""{"infoCode":7,"promoteInfo":"Boards moved"}""")).also { promoteRequests++ }
                else -> MockResponse().setResponseCode(404)
            }
        })
        WebUrlFormatterUtils.menuUrl = server.url("/menu").toString()
        WebUrlFormatterUtils.promoteListUrl = server.url("/promote").toString()
    }

    @After
    fun stopServer() {
        WebUrlFormatterUtils.menuUrl = null
        WebUrlFormatterUtils.promoteListUrl = null
        server.shutdown()
    }

    @Test
    fun homeShowsNewsMenuAndAdAndOpensABoard() {
        val activity = startHome(KomicaHomeActivity::class.java)
        val badge = activity.findViewById<ImageView>(R.id.imageIndexAdapterPromoteBadge)
        waitFor { badge.visibility == View.VISIBLE }
        // The first text is the news header's label; Alpha, Beta and Gamma follow in MENU order
        // across both groups.
        assertEquals(listOf("最新消息", "Alpha", "Beta", "Gamma"), gridTexts(activity))

        assertEquals(View.VISIBLE, rowOf(activity, "Beta").findViewById<View>(R.id.image_index_adapter_promote_preview).visibility)
        click(activity, "Beta")
        val board = shadowOf(activity).nextStartedActivity
        assertEquals(SectionDetailsActivity::class.java.name, board.component!!.className)
        // Beta's url and its type 2 from MENU are passed on to SectionDetailsActivity.
        assertEquals("https://b.example/beta/", board.getStringExtra("key_web_url"))
        assertEquals(2, board.getIntExtra("key_web_type", 0))

        // The news dialog clears the badge for good: a pull-to-refresh loads the same news again.
        click(activity, "最新消息")
        assertTrue(dialogTexts().contains("Boards moved"))
        assertEquals(View.GONE, badge.visibility)
        val loads = promoteRequests
        indexFragment(activity).loadPromoteInfo()
        // Waiting first for a new request and then for the spinner to stop makes sure the reload
        // finished before the badge is checked again.
        waitFor { promoteRequests > loads }
        waitFor { !activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout_index).isRefreshing }
        assertEquals(View.GONE, badge.visibility)

        // The native ad is drawn into the header's card.
        SntpResponder(0).install().use {
            // The texts queued here are the ones the header card is then expected to show.
            MoPubNative.queueAd("Ad title", "Ad text", "Open")
            AdManager.getInstance().checkReward(indexFragment(activity).nativeAdLoader)
            waitFor { "Ad title" in texts(activity.findViewById(R.id.cardIndexAdapterPromote)) }
        }

        // The expiry is set in epoch milliseconds, and the dialog is expected to show it as a
        // date.
        AccountManager.instance.userProfile.animePageExpired = 1_700_000_000_000L
        activity.showAnimeAccessDialog()
        assertTrue(dialogTexts().any { it.contains("動畫區通行到期時間") && it.contains("2023/11/1") })
    }

    @Test
    fun failedNewsRefreshStopsTheSpinner() {
        val activity = startHome(KomicaHomeActivity::class.java)
        val refreshLayout = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout_index)
        waitFor { promoteRequests > 0 && !refreshLayout.isRefreshing }
        // From here on the news request fails, yet the earlier answer must stay as the default
        // message.
        promoteFails = true
        refreshLayout.isRefreshing = true
        indexFragment(activity).loadPromoteInfo()
        waitFor { promoteRequests > 1 }
        waitFor { !refreshLayout.isRefreshing }
        assertEquals("Boards moved", AppConfigManager.instance.defaultMessage)
    }

    @Test
    fun menuRefreshToFewerGroupsDropsTheOthersInBothHomes() {
        for (type in listOf(KomicaHomeActivity::class.java, Komica2HomeActivity::class.java)) {
            // dropLast(1) strips MENU's closing bracket so that a third, empty group can be
            // appended before the array is closed again.
            menu = MENU.dropLast(1) + """,{"title":"Group Three","member":[]}]"""
            val activity = Robolectric.buildActivity(type).setup().visible().get()
            waitFor { drawerGroups(activity) == listOf("Group One", "Group Two", "Group Three") }
            menu = MENU
            // The refresh loads the two-group MENU, and the drawer must then drop Group Three
            // rather than keep it.
            click(activity, "重新整理選單")
            waitFor { drawerGroups(activity) == listOf("Group One", "Group Two") }
        }
    }

    @Test
    fun aGridWithoutTheNewsHeaderStartsWithTheFirstMember() {
        val activity = startHome(KomicaHomeActivity::class.java)
        val grid = activity.findViewById<RecyclerView>(R.id.recycler_view_index)
        val shown = grid.adapter as IndexPromoteAdapter
        // Built with null in place of the header's data, the adapter lists only the members.
        grid.adapter = IndexPromoteAdapter(null, shown.members, 1, activity as KomicaActivity)
        assertEquals(listOf("Alpha", "Beta", "Gamma"), gridTexts(activity))
        grid.adapter = shown // the home still hears of menu changes
    }

    @Test
    fun searchFiltersTheMembersUntilARefresh() {
        val activity = startHome(KomicaHomeActivity::class.java)
        val search = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search)
        search.expandActionView()
        (search.actionView as SearchView).setQuery("mm", true)
        assertEquals(listOf("最新消息", "Gamma"), gridTexts(activity))

        // Reloading the news brings back the full grid and drops the filter.
        indexFragment(activity).loadPromoteInfo()
        waitFor { gridTexts(activity).size == 4 }
    }

    @Test
    fun drawerHeartsAddAndRemoveFavourites() {
        val activity = startHome(KomicaHomeActivity::class.java)
        // Opening Group Two in the drawer exposes its member rows with their heart icons.
        click(activity, "Group Two")
        val heart = rowOf(activity, "Gamma").findViewById<ImageView>(R.id.image_drawer_favorite)
        heart.performClick()
        assertTrue(AccountManager.instance.isFavorite(1, "Gamma", "Group Two"))
        // The favourite is appended after the menu members, so Gamma appears twice.
        waitFor { gridTexts(activity) == listOf("最新消息", "Alpha", "Beta", "Gamma", "Gamma") }

        // A long press on the heart removes the favourite, and the grid returns to four entries.
        heart.performLongClick()
        assertFalse(AccountManager.instance.isFavorite(1, "Gamma", "Group Two"))
        waitFor { gridTexts(activity).size == 4 }
    }

    @Test
    fun drawerItemsAndSavedSelection() {
        val controller = Robolectric.buildActivity(KomicaHomeActivity::class.java).setup().visible()
        var activity: FragmentActivity = controller.get()
        waitFor { "Group One" in screenTexts(activity) }
        assertTrue("版本 1.0" in screenTexts(activity))

        // The thumbnail item flips useThumbnails, which is expected to be on before the click.
        click(activity, "使用縮圖")
        assertFalse(AccountManager.instance.useThumbnails)

        val menus = menuRequests
        click(activity, "重新整理選單")
        waitFor { menuRequests > menus }
        click(activity, "清除快取")

        click(activity, "商店")
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container_home) is ShopFragment)
        // Back leaves the shop (the drawer keeps its selection); the selection outlives a recreation.
        activity.onBackPressed()
        settle(activity)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container_home) is IndexFragment)
        // recreate destroys and rebuilds the activity, so the reference is fetched again before
        // the saved drawer selection is checked.
        controller.recreate()
        activity = controller.get()
        assertTrue(rowOf(activity, "商店").isSelected)
    }

    @Test
    fun loginFooterFollowsTheAccount() {
        // loginListeners is read by reflection to count the listeners AuthManager holds, so the
        // test can see the activity add one and drop it on destroy.
        val listeners = AuthManager::class.java.getDeclaredField("loginListeners")
                .apply { isAccessible = true }.get(AuthManager.instance) as List<*>
        val before = listeners.size
        val controller = Robolectric.buildActivity(KomicaHomeActivity::class.java).setup().visible()
        val activity = controller.get()
        waitFor { gridTexts(activity).size == 4 }
        click(activity, "登入")
        // Clicking login while signed out opens a dialog that carries the declared_verify_title
        // text.
        assertTrue(dialogTexts().contains(activity.getString(R.string.declared_verify_title)))
        ShadowDialog.getLatestDialog().dismiss()

        AccountManager.instance.userProfile.apply {
            userId = "home-user"
            name = "Kuma"
            points = 12
            // An android.resource URI to a bundled drawable gives the header an avatar from the
            // app's own resources.
            image = "android.resource://${activity.packageName}/drawable/preview_1"
        }
        // refresh makes the drawer footer pick up the edited profile.
        AccountManager.instance.refresh()
        waitFor { "Kuma" in screenTexts(activity) }
        assertTrue("點數 12" in screenTexts(activity))

        click(activity, "登出")
        assertFalse(AccountManager.instance.isLoggedIn)
        val shown = screenTexts(activity)
        assertTrue("登入" in shown && "Komica" in shown && "Kuma" !in shown)

        // Signing out again uses the same launcher, which leaves AuthManager with the activity.
        AccountManager.instance.userProfile.userId = "home-user"
        AccountManager.instance.refresh()
        waitFor { "登出" in screenTexts(activity) }
        click(activity, "登出")
        // After two sign-outs the activity has added exactly one listener, and destroying the
        // activity removes it.
        assertEquals(before + 1, listeners.size)
        controller.destroy()
        assertEquals(before, listeners.size)
    }

    @Test
    fun secondHomeShowsMenuLoaderMenuAndOpensFromTheDrawer() {
        val activity = startHome(Komica2HomeActivity::class.java)
        click(activity, "Group One")
        click(activity, "Alpha")
        val board = shadowOf(activity).nextStartedActivity
        // In the second home, a click on Alpha in the drawer opens its url.
        assertEquals("https://b.example/alpha/", board.getStringExtra("key_web_url"))

        rowOf(activity, "Beta").findViewById<ImageView>(R.id.image_drawer_favorite).performClick()
        assertTrue(AccountManager.instance.isFavorite(2, "Beta", "Group One"))
        waitFor { gridTexts(activity) == listOf("最新消息", "Alpha", "Beta", "Gamma", "Beta") }
    }

    @Test
    fun feedbackRatingViewLikesOrMailsASuggestion() {
        val activity = startHome(KomicaHomeActivity::class.java)
        click(activity, "意見回饋")
        var dialog = ShadowDialog.getLatestDialog()
        // Confirm starts an ACTION_VIEW intent and closes the rating dialog.
        dialog.findViewById<View>(R.id.button_dialog_Confirm).performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity.application).nextStartedActivity.action)
        assertFalse(dialog.isShowing)

        click(activity, "意見回饋")
        dialog = ShadowDialog.getLatestDialog()
        // Cancel turns the same dialog into the suggestion input, whose prompt is the
        // suggestion_rating_input text.
        dialog.findViewById<View>(R.id.button_dialog_Cancel).performClick()
        assertTrue(dialogTexts().contains(activity.getString(R.string.suggestion_rating_input)))
        dialog.findViewById<EditText>(R.id.dialog_edittext).setText("More boards")
        // Send starts an ACTION_SENDTO intent carrying the typed text.
        dialog.findViewById<View>(R.id.button_dialog_send).performClick()
        val mail = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("More boards", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString())
        dialog.findViewById<View>(R.id.close).performClick()
        assertFalse(dialog.isShowing)
    }

    /** Starts a home and waits for its grid to show the menu. */
    private fun <T : Activity> startHome(type: Class<T>): T {
        val activity = Robolectric.buildActivity(type).setup().visible().get()
        // Four grid texts mean the header and the three MENU members, so the menu has arrived and
        // is shown.
        waitFor { gridTexts(activity).size == 4 }
        return activity
    }

    private fun indexFragment(activity: Activity) = (activity as FragmentActivity).supportFragmentManager
            .findFragmentById(R.id.container_home) as IndexFragment

    private fun gridTexts(activity: Activity): List<String> {
        val grid = activity.findViewById<RecyclerView>(R.id.recycler_view_index)
        // The grid is measured at 1080 by 5000 px and laid out, so that it creates rows for its
        // entries; rows that are not VISIBLE are then dropped.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 5000)
        return (0 until grid.childCount).map { grid.getChildAt(it) }.filter { it.visibility == View.VISIBLE }
                .mapNotNull { it.findViewById<TextView>(R.id.text_index_adapter_promote).text?.toString() }
    }

    private fun drawerGroups(activity: Activity): List<String> {
        settle(activity)
        // Only texts beginning with "Group " are kept, which are the group titles from the served
        // menu.
        return texts(activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_slider_layout)).filter { it.startsWith("Group ") }
    }

    /**
     * Reads the whole window of the latest dialog, so it throws if no dialog has been shown.
     */
    private fun dialogTexts() = texts(ShadowDialog.getLatestDialog().window!!.decorView)

    private fun screenTexts(activity: Activity): List<String> {
        settle(activity)
        return texts(activity.window.decorView)
    }

    /** Runs the main looper's tasks with a layout pass after each, as frames come between them on a device. */
    private fun settle(activity: Activity) {
        val looper = shadowOf(Looper.getMainLooper())
        // At most 50 rounds: each runs one pending task and lays the window out at 1080 by 1920
        // px, stopping as soon as the looper is idle.
        for (i in 0 until 50) {
            if (!looper.isIdle) looper.runOneTask()
            val root = activity.window.decorView
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
            if (looper.isIdle) break
        }
    }

    /** The texts of the views not GONE (a closed drawer is INVISIBLE). */
    private fun texts(view: View): List<String> = when {
        view.visibility == View.GONE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** The clickable row around the text, in the drawer first (Robolectric draws nothing: the screen is laid out by hand). */
    private fun rowOf(activity: Activity, text: String): View {
        settle(activity)
        // The drawer is searched first, so a name shown both in the grid and in the drawer
        // resolves to the drawer row.
        var view: View = find(activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_slider_layout), text)
                ?: find(activity.window.decorView, text) ?: throw AssertionError("no view shows $text")
        // Climbs from the matching text to the nearest ancestor with a click listener, which is
        // the row that reacts to taps.
        while (!view.hasOnClickListeners()) view = view.parent as View
        return view
    }

    private fun click(activity: Activity, text: String) {
        rowOf(activity, text).performClick()
        settle(activity)
    }

    private fun find(view: View, text: String): View? = when {
        view.visibility == View.GONE -> null
        view is TextView && view.text.toString() == text -> view
        // asSequence makes the search stop at the first match in child order.
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    companion object {
        /**
         * Two groups holding three members in all; a member's url and type end up in the board
         * intent, as Beta's type 2 shows.
         */
        private val MENU = """[
            {"title":"Group One","member":[
                {"title":"Alpha","url":"https://b.example/alpha/","id":0,"type":1},
                {"title":"Beta","url":"https://b.example/beta/","id":1,"type":2}]},
            {"title":"Group Two","member":[
                {"title":"Gamma","url":"https://b.example/gamma/","id":2,"type":1}]}]"""
    }
}
