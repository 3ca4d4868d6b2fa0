/*
 * Drives the board screen under Robolectric against a MockWebServer that answers from the pages
 * map. Each test first fills pages with HTML built by thread and page, then calls open and polls
 * with until. Every request is recorded in requests, so a test can check which thumbnails were
 * fetched and with which headers. Any path missing from pages gets a 404, which is how the failure
 * test reaches its error state before it adds the page. The server, map and request list are
 * instance fields, so each test starts with new ones.
 */
package idv.kuma.app.komica.activities

import android.app.Activity
import android.os.Looper
import android.text.Spannable
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubView
import idv.kuma.app.komica.R
import idv.kuma.app.komica.SntpResponder
import idv.kuma.app.komica.auth.AccountManager
import idv.kuma.app.komica.util.startSectionDetails
import idv.kuma.app.komica.waitFor
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import okio.Buffer
import java.time.Duration
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList

/** The board page (J6), its threads (J7) and the links in their text (J8), on a local board. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class SectionDetailsActivityTest {
    private val server = MockWebServer()
    /**
     * Maps a request path such as /b/index.htm to the HTML the dispatcher returns; entries may be
     * added after the activity is open, as the retry test does.
     */
    private val pages = HashMap<String, String>()
    /**
     * The dispatcher appends on the server's thread while the test thread iterates with any and
     * first, so a copy-on-write list is used.
     */
    private val requests = CopyOnWriteArrayList<RecordedRequest>()
    /**
     * The absolute URL of the board's first page on the local server; it is both the page opened
     * and the expected Referer.
     */
    private val board = server.url("/b/index.htm").toString()
    /**
     * Bytes served as the body of every thumbnail request.
     */
    private val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==")

    init {
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The request is recorded before it is answered, so requests that get a 404 are
                // recorded too.
                requests.add(request)
                if (request.path.startsWith("/b/thumb/")) return MockResponse().setBody(Buffer().write(png))
                return pages[request.path]?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(404)
            }
        })
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Builds one thread post as board HTML. With a file, it wraps a thumbnail at thumb/<no>s.jpg
     * in a link to that file: thread(3, "image.php?no=3") links that page and asks for
     * thumb/3s.jpg. The reply link always points to index.php?res=<no>, and inner lets a test nest
     * replies.
     */
    private fun thread(no: Int, file: String? = null, inner: String = "") = "<div class='threadpost'>" +
        (file?.let { "<a href='$it'><img src='thumb/${no}s.jpg'></a>" } ?: "") +
        "<span class='title'>T$no</span><span class='qlink' data-no='$no'>No.$no</span>" +
        "<a href='index.php?res=$no'>reply</a><div class='quote'>text $no</div>$inner</div>"

    /**
     * Joins the threads with hr inside the threads container; when next is given, a page switch
     * link to it is added, which the screen follows to load more.
     */
    private fun page(vararg threads: String, next: String? = null) = "<div id='threads'>" + threads.joinToString("<hr>") +
        "</div>" + (next?.let { "<div id='page_switch'><a href='$it'>1</a></div>" } ?: "")

    /**
     * Starts the screen as the app does: a plain activity calls startSectionDetails, and the
     * intent it started is replayed into a real SectionDetailsActivity, so the extras match the
     * app's.
     */
    private fun open(): SectionDetailsActivity {
        val home = Robolectric.buildActivity(Activity::class.java).setup().get()
        home.startSectionDetails(board, "Board", 2, "Home", board)
        return Robolectric.buildActivity(SectionDetailsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    /**
     * Polls for up to 30 seconds, advancing the main looper by 20 ms per try so posted UI work
     * runs between checks.
     */
    private fun until(condition: () -> Boolean) = waitFor(30_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        condition()
    }

    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id)
    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView
    /**
     * Sends only an ACTION_UP at (x, 1) to the text's movement method. x = 0 lands on the first
     * character, where a leading link sits; width - 1 lands past the links.
     */
    private fun TextView.tap(x: Float) =
        movementMethod.onTouchEvent(this, text as Spannable, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1f, 0))

    @Test
    fun listsTheThreadsLoadsTheNextPageAndOpensImagesAndVideos() {
        // The index holds two threads with a file each and a next link, so the third thread comes
        // from 1.htm.
        pages["/b/index.htm"] = page(thread(1, "src/1.jpg"), thread(2, "src/2.mp4"), next = "1.htm")
        pages["/b/1.htm"] = page(thread(3, "image.php?no=3"))
        val activity = open()
        val list = activity.list(R.id.recyclerSectionDetails)
        // In each test here the item count is one more than the number of threads, so 4 means all
        // three threads are listed. Waiting for thumb 3 makes sure the second page's thumbnail has
        // been requested.
        until { list.adapter!!.itemCount == 4 && requests.any { it.path == "/b/thumb/3s.jpg" } }
        assertEquals("T3", list.row(2).findViewById<TextView>(R.id.textView_section_preview_title).text.toString())
        // a thumbnail whose image is read from a page is asked for with the board as Referer
        assertEquals(board, requests.first { it.path == "/b/thumb/3s.jpg" }.getHeader("Referer"))

        // Row 0's file is a .jpg, so its poster starts ImageActivity with the file URL resolved
        // against the board.
        list.row(0).findViewById<View>(R.id.imageSectionPreviewPoster).performClick()
        val images = shadowOf(activity).nextStartedActivity
        assertEquals(ImageActivity::class.java.name, images.component!!.className)
        assertEquals(listOf(server.url("/b/src/1.jpg").toString()), images.getStringArrayListExtra("imageList"))
        // Row 1's file ends in .mp4, so it goes to the player instead.
        list.row(1).findViewById<View>(R.id.imageSectionPreviewPoster).performClick()
        val player = shadowOf(activity).nextStartedActivity
        assertEquals(KAdsPlayerActivity::class.java.name, player.component!!.className)
        assertEquals(server.url("/b/src/2.mp4").toString(), player.getStringExtra("exo_source_url"))
    }

    @Test
    fun aTapBesideTheLinksOpensTheThreadAndBackClosesItFirst() {
        pages["/b/index.htm"] = page(thread(1))
        // A reply whose text is one link followed by plain words.
        val reply = "<div class='reply'><span class='qlink' data-no='5'>No.5</span>" +
            "<div class='quote'><a href='http://example.com/x'>x</a> more</div></div>"
        // This is the href that thread(1) writes, so opening thread 1 fetches this page.
        pages["/b/index.php?res=1"] = page(thread(1, inner = reply))
        val activity = open()
        val list = activity.list(R.id.recyclerSectionDetails)
        until { list.adapter!!.itemCount == 2 && list.findViewHolderForAdapterPosition(0) != null }
        val content = list.row(0).findViewById<TextView>(R.id.textView_section_preview_content)
        // A tap at the right edge misses every link span; it opens the thread view and hides the
        // board list.
        content.tap(content.width - 1f)
        val thread = activity.list(R.id.recyclerSectionThread)
        // A count of 3 is the post, the reply and the extra row; row 1 is the reply.
        until { thread.adapter?.itemCount == 3 && thread.findViewHolderForAdapterPosition(1) != null }
        assertEquals(View.GONE, list.visibility)

        val post = thread.row(1)
        // x = 0 hits the reply's link, which starts an activity carrying the link under
        // key_web_url.
        post.findViewById<TextView>(R.id.textPostContent).tap(0f)
        assertEquals("http://example.com/x", shadowOf(activity).nextStartedActivity.getStringExtra("key_web_url"))
        post.findViewById<View>(R.id.textPostReply).performClick()
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals(server.url("/b/index.php?res=1").toString(), web.getStringExtra("key_web_url"))

        // The first back press closes the thread view and shows the list again; only the second
        // finishes the activity.
        activity.onBackPressed()
        assertEquals(View.VISIBLE, list.visibility)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun bannerShowsAndADueInterstitialTakesTheBackPress() {
        pages["/b/index.htm"] = page(thread(1))
        // Both ad types get an ad queued before the screen is opened.
        MoPubView.queueAd()
        MoPubInterstitial.queueAd()
        SntpResponder(0).install().use {
            val activity = open()
            val banner = activity.findViewById<LinearLayout>(R.id.linearLayout_section_details_bannerAds)
            until { banner.childCount == 1 }
            // An interstitial is due, so this back press is taken by the ad rather than leaving.
            // The wait ends once the account no longer reports one due.
            activity.onBackPressed()
            until { !AccountManager.instance.shouldShowInterstitial() }
            assertFalse(activity.isFinishing)
            // Nothing is due now, so back finishes the activity.
            activity.onBackPressed()
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun aFailedPageShowsTheErrorWhichRetries() {
        // No page is registered yet, so the first load gets a 404 and the error text is shown.
        val activity = open()
        val error = activity.findViewById<TextView>(R.id.textSectionDetailsError)
        until { error.visibility == View.VISIBLE }
        pages["/b/index.htm"] = page(thread(1))
        // A tap on the error reloads the page; a count of 2 is the one thread plus the extra row.
        error.performClick()
        until { activity.list(R.id.recyclerSectionDetails).adapter!!.itemCount == 2 }
        assertEquals(View.GONE, error.visibility)
    }
}
