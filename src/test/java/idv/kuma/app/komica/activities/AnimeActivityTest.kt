/*
 * Opens AnimeActivity against a MockWebServer with the extras a list entry passes, and checks
 * which pages it requests and how it fills its episode list. The init dispatcher records every
 * requested path and answers from the pages map, with 404 for any path that open did not register.
 * This lets a test both serve bodies and assert on the exact set of fetched paths. Type 133 is
 * given an info page and type 69 an episode page.
 */
package idv.kuma.app.komica.activities

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import idv.kuma.app.komica.R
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
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class AnimeActivityTest {
    private val server = MockWebServer()
    private val pages = HashMap<String, String>()
    /**
     * A copy-on-write list, because dispatch appends on the server's thread while the test reads
     * paths on the main thread.
     */
    private val paths = CopyOnWriteArrayList<String>()

    init {
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                paths.add(request.path)
                return pages[request.path]?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(404)
            }
        })
    }

    @After
    fun tearDown() = server.shutdown()

    /** Opens the screen with the extras AnimeListFragment gives when an entry is clicked. */
    private fun open(type: Int, path: String, body: String): ActivityController<AnimeActivity> {
        pages[path] = body
        // Only the page URL and the cover URL point at the local server; the title extra comes
        // back later as the activity title.
        val intent = Intent().putExtra("key_web_type", type).putExtra("url", server.url(path).toString())
            .putExtra("coverUrl", server.url("/cover.png").toString()).putExtra("title", "Anime A").putExtra("trackFrom", "t")
        return Robolectric.buildActivity(AnimeActivity::class.java, intent)
    }

    @Test
    fun listEntryLoadsItsCoverAndInfoPageWhoseParseStopsAtTheBlankSelector() {
        val controller = open(133, "/info", "<div><div class=\"info_info\"><ul><li>TV</li></ul></div></div>")
        // The info page's selectors are blanked in the source: jsoup refuses an empty query.
        val e = assertThrows(IllegalArgumentException::class.java) {
            controller.setup()
            // waitFor { false } never succeeds by itself: it keeps idling the main looper until
            // the parse result posted from the network thread throws inside assertThrows. If the
            // parse did not fail, the timeout's AssertionError would make assertThrows fail
            // instead.
            waitFor { false }
        }
        assertEquals("String must not be empty", e.message)
        assertEquals("Anime A", controller.get().title)
        // Both the info page and the cover image are requested, and no other path.
        waitFor { paths.toSet() == setOf("/info", "/cover.png") }
    }

    @Test
    fun episodePageListsItsEpisodesAndPlayFirstShowsOnlyWithEpisodes() {
        val activity = open(69, "/episodes", """<div class="anibatch-synops">Intro</div><ul><li role="presentation">EP1</li>
            <li role="presentation">EP2</li></ul><div id="e1"><imgToVideo data-href="//v/1"></imgToVideo></div>
            <div id="e2"><imgToVideo data-href="//v/2"></imgToVideo></div>""").setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView_anime)
        // Three rows for two labelled episodes, one row more than the episodes; waiting on
        // childCount as well makes sure the rows are laid out before they are read.
        waitFor { list.adapter!!.itemCount == 3 && list.childCount == 3 }
        assertEquals("EP2", list.getChildAt(2).findViewById<TextView>(R.id.textView_anime_episode).text)
        assertEquals("Intro", activity.findViewById<TextView>(R.id.textView_anime_info_introduction).text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fab).visibility)

        val empty = open(69, "/none", "<div class=\"anibatch-synops\">None</div>").setup().get()
        waitFor { empty.findViewById<TextView>(R.id.textView_anime_info_introduction)?.text == "None" }
        // A page with no episode players leaves the play-first button hidden.
        assertEquals(View.GONE, empty.findViewById<View>(R.id.fab).visibility)

        // with fewer labels than players, the unlabelled episodes take their block's id
        val few = open(69, "/few", """<ul><li role="presentation">EP1</li></ul><div id="e1"><imgToVideo data-href="//v/1"></imgToVideo></div>
            <div id="e2"><imgToVideo data-href="//v/2"></imgToVideo></div>""").setup().get().findViewById<RecyclerView>(R.id.recyclerView_anime)
        waitFor { few.adapter!!.itemCount == 3 && few.childCount == 3 }
        assertEquals("e2", few.getChildAt(2).findViewById<TextView>(R.id.textView_anime_episode).text)
    }
}
