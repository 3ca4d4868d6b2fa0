/*
 * Exercises AnimeListActivity's two tabs against a MockWebServer whose answers are chosen by path
 * prefix. serve installs the dispatcher and points WebUrlFormatterUtils' serialized and all-anime
 * URL templates at it. tearDown sets them back to null so the shared values do not carry into
 * other tests. list reaches a tab's RecyclerView through the pager's ImagePagerAdapter. The tests
 * cover each tab's first-page fetch, a failed page retried through the load-more footer, and the
 * search menu of a type 69 fragment.
 */
package idv.kuma.app.komica.activities

import android.os.Looper
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import idv.kuma.app.komica.R
import idv.kuma.app.komica.analytics.WebUrlFormatterUtils
import idv.kuma.app.komica.fragments.AnimeListFragment
import idv.kuma.app.komica.loadmore.ImagePagerAdapter
import idv.kuma.app.komica.waitFor
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class AnimeListActivityTest {
    private val server = MockWebServer()
    private val paths = CopyOnWriteArrayList<String>()

    /** A list page shaped as AnimeListFragment reads it: entries under #moderate, page links under #fd_page_bottom. */
    private val listPage = """<div id="moderate"><ul><li><a href="/a1" title="A1"><img src="/a1.jpg"></a>
        <div class="ep_box">EP 3</div></li></ul></div><div id="fd_page_bottom"><div><a>1</a><a>2</a></div></div>"""

    private fun serve(vararg bodies: Pair<String, String?>) {
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                paths.add(request.path)
                // first needs a matching prefix for every requested path; a null body stands for a
                // failing page and is answered with 500.
                val body = bodies.first { request.path.startsWith(it.first) }.second
                return if (body == null) MockResponse().setResponseCode(500) else MockResponse().setBody(body)
            }
        })
        // %1$d is a format placeholder filled with the page number, so the serialized tab's first
        // request is /serialized?page=1; the backslash only stops Kotlin from reading $d as a
        // template.
        WebUrlFormatterUtils.animeSerializedUrl = server.url("/serialized?page=%1\$d").toString()
        WebUrlFormatterUtils.animeAllUrl = server.url("/all?page=%1\$d").toString()
    }

    @After
    fun tearDown() {
        WebUrlFormatterUtils.animeAllUrl = null
        WebUrlFormatterUtils.animeSerializedUrl = null
        server.shutdown()
    }

    private fun AnimeListActivity.list(tab: Int) =
        (findViewById<ViewPager>(R.id.viewPager_animeList).adapter as ImagePagerAdapter)
            .getFragment(tab).requireView().findViewById<RecyclerView>(R.id.recyclerView_animeList)

    @Test
    fun tabsFetchTheirFirstPagesAndTheParseStopsAtTheBlankSelector() {
        serve("/serialized" to listPage, "/all" to null)
        val controller = Robolectric.buildActivity(AnimeListActivity::class.java)
        // The entry selectors are blanked in the source: jsoup refuses an empty query.
        val e = assertThrows(IllegalArgumentException::class.java) {
            controller.setup()
            waitFor { false }
        }
        assertEquals("String must not be empty", e.message)
        // Both tabs ask for page 1 even though the all tab is answered with 500.
        waitFor { paths.size == 2 }
        val tabs = controller.get().findViewById<TabLayout>(R.id.tabLayout_animeList)
        assertEquals(listOf("新番動畫", "完結動畫"), (0..1).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(setOf("/serialized?page=1", "/all?page=1"), paths.toSet())
        // The serialized tab's list holds a single item after its parse fails, the same count as
        // the footer-only list in the failure test below.
        assertEquals(1, controller.get().list(0).adapter!!.itemCount)
    }

    @Test
    fun failedPageShowsTheFailureOnTheFootersNextBindAndRetries() {
        serve("/serialized" to null, "/all" to null)
        val activity = Robolectric.buildActivity(AnimeListActivity::class.java).setup().get()
        waitFor { paths.size == 2 }
        // 100 ms of looper time lets the failure callbacks posted from the network threads run
        // before the adapter is refreshed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val list = activity.list(0)
        // The failure only stores a flag; the footer's next bind and attach (a scroll in the app) show it and retry.
        list.adapter!!.notifyDataSetChanged()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val footer = list.getChildAt(0)
        assertEquals(View.VISIBLE, footer.findViewById<View>(R.id.loadmore_fail_text).visibility)
        assertEquals(View.GONE, footer.findViewById<View>(R.id.loadmore_progress).visibility)
        // The third request is the retry, and it asks again for page 1 of the serialized tab.
        waitFor { paths.size == 3 }
        assertEquals("/serialized?page=1", paths[2])
    }

    /** Type 69 (no screen of the app hosts it): its channel and search addresses are blanked, so no result comes. */
    @Test
    fun channelSearchMenuAsksAnAddressThatIsBlank() {
        val activity = Robolectric.buildActivity(AnimeListActivity::class.java).setup().get()
        // A type 69 fragment is built outside the pager; commitNow attaches it at once, so its
        // view exists for the assertion below.
        val fragment = AnimeListFragment.newInstance(69, "search")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val item = activity.findViewById<Toolbar>(R.id.toolbar_animeList).menu.findItem(R.id.action_search)
        item.expandActionView()
        (item.actionView as SearchView).setQuery("abc", true)
        // setQuery with submit set to true sends the query, and 500 ms of looper time lets any
        // request and its result settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // The list still holds one item, so the search added no result row.
        assertEquals(1, fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView_animeList).adapter!!.itemCount)
    }
}
