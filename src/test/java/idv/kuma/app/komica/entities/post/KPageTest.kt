/*
 * Feeds small HTML boards to KPage and checks which threads and reply ids visibleThreads yields
 * for each page type from 1 to 6. It also checks how getPageUrls, setCurrentPage and isLastPage
 * read a page's links. The post helper builds a post div whose qlink data-no gives its id. ids
 * reduces a page to pairs of thread id and reply ids.
 */
package idv.kuma.app.komica.entities.post

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KPageTest {
    private val url = "http://board.test/b/index.htm"

    private fun post(no: Int, cls: String = "threadpost", inner: String = "") =
        "<div class='$cls'><span class='qlink' data-no='$no'>No.$no</span><div class='quote'>q$no</div>$inner</div>"

    private fun KPage.ids() = visibleThreads.map { it.id to it.blocks.map { reply -> reply.id } }

    @Test
    fun eachPageTypeReadsItsThreadsAndTheirReplies() {
        // split nests the reply in post 1 and separates threads with hr inside #threads; classed
        // puts each thread in a .thread div; children makes each child div of #threads a thread;
        // six marks posts "post op" and "post reply".
        val split = "<div id='threads'>${post(1, inner = post(2, "reply"))}<hr>${post(3)}<hr></div>"
        val classed = "<div class='thread'>${post(1, inner = post(2, "reply"))}</div><div class='thread'>${post(3)}</div>"
        val children = "<div id='threads'><div>${post(1)}${post(2, "reply")}</div><div>${post(3)}</div></div>"
        val six = "<div class='thread'>${post(1, "post op")}${post(2, "post reply")}</div>" +
            "<div class='thread'>${post(3, "post op")}</div>"
        // Every layout must yield thread 1 with reply 2 and thread 3 with no replies.
        for ((type, html) in listOf(1 to split, 2 to split, 3 to classed, 4 to classed, 5 to children, 6 to six)) {
            assertEquals("type $type", listOf("1" to listOf("2"), "3" to emptyList()), KPage(html, type, url).ids())
        }
        // a thread's own page of type 5 is one thread: the whole "threads" element
        assertEquals(listOf("1" to listOf("2")), KPage("<div id='threads'>${post(1)}${post(2, "reply")}</div>", 5, url, true).ids())
        // a page without threads fails, naming its url
        assertTrue(assertThrows(NullPointerException::class.java) { KPage("<p></p>", 2, url) }.message!!.contains(url))
    }

    @Test
    fun pageLinksGiveTheNextPages() {
        val links = "<div id='page_switch'><a href='index.htm'>0</a><a href='1.htm'>1</a><a href='p2_5.htm'>next</a></div>"
        val page = KPage("<div id='threads'></div>$links", 2, url)
        // Links with text "0" and "1" give pages 0 and 1, with 0 being the page's own url; the
        // "next" link p2_5.htm is keyed 25.
        assertEquals(mapOf(0 to url, 1 to "http://board.test/b/1.htm", 25 to "http://board.test/b/p2_5.htm"), page.getPageUrls())
        assertFalse(page.isLastPage())
        // After setCurrentPage(1), isLastPage becomes true, even though the map also holds key 25.
        page.setCurrentPage(1)
        assertTrue(page.isLastPage())
        // type 6 counts pages from 1; a page number read from the file name is one less
        val six = KPage("<div class='pages'><a href='2.html'>2</a><a href='page4.html'>next</a></div>", 6, url)
        assertEquals(mapOf(1 to url, 2 to "http://board.test/b/2.html", 3 to "http://board.test/b/page4.html"), six.getPageUrls())
        assertFalse(six.isLastPage())
        // A page with no page links counts as the last page.
        assertTrue(KPage("<div id='threads'></div>", 2, url).isLastPage())
    }
}
