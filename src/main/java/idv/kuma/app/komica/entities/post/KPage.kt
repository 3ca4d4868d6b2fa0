/*
 * Parses one board page's HTML with Jsoup into ThreadPost objects, each holding its reply
 * PostBlocks, and collects page-number-to-URL links for paging. Construction parses at once:
 * parseThreads picks a layout by webType, then parsePageLinks fills pageUrls and pageCount.
 * setResource re-parses new HTML for the same url. The object is Parcelable through its
 * constructor values, so a parcel round trip parses the HTML again.
 */
package idv.kuma.app.komica.entities.post

import android.os.Parcel
import android.os.Parcelable
import idv.kuma.app.komica.auth.AppConfigManager.MenuKeys
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element

class KPage(
    private var resource: String,
    private val webType: Int,
    private val url: String,
    private val detailsPage: Boolean = false
) : Parcelable {

    private var pageCount: Int = 0

    /**
     * The url is the base URI, so absUrl can resolve relative page links.
     */
    private var document: Document = Jsoup.parse(resource, url)
    private val title: String = document.head().getElementsByTag("title").text()
    /**
     * parseThreads clears only visibleThreads, so after setResource threads holds posts from every
     * parse while visibleThreads holds only the latest.
     */
    private val threads = mutableListOf<ThreadPost>()
    val visibleThreads = mutableListOf<ThreadPost>()
    private val pageUrls = hashMapOf<Int, String>()
    private var currentPage = 0

    /**
     * Properties above are initialised before this block, so document and title exist when parsing
     * runs; the current url is then stored under page 1 for MODE_SIX and page 0 otherwise.
     */
    init {

        parseThreads()

        if (webType == MenuKeys.MODE_SIX) {
            currentPage = 1
        }

        pageUrls[currentPage] = url

    }

    private fun parseThreadsFromHtml() {
        try {
            // A missing threads element makes html() throw NullPointerException, which is rethrown
            // below with the url in its message; empty pieces between separators are skipped.
            val rawThreads = document.getElementById("threads").html().split("<hr>")
            rawThreads.forEach {
                if (it.isNotEmpty()) {
                    val e = Jsoup.parse(it, url)
                    val post = ThreadPost(webType, e)
                    e.getElementsByClass("reply").forEach {
                        val postBlock = PostBlock(webType, it)
                        post.blocks.add(postBlock)
                    }
                    threads.add(post)
                    visibleThreads.add(post)
                }
            }
        } catch (e: NullPointerException) {
            throw  NullPointerException("url: $url -> ${e.fillInStackTrace()}")
        }
    }

    /**
     * Any webType not matched below uses the same hr-split parse as MODE_ONE.
     */
    private fun parseThreads() {
        visibleThreads.clear()
        if (webType == MenuKeys.MODE_ONE) {
            parseThreadsFromHtml()
        } else if (webType == MenuKeys.MODE_THREE || webType == MenuKeys.MODE_FOUR) {
            val rawThreads = document.getElementsByClass("thread")
            rawThreads.forEach {
                val post = ThreadPost(webType, it)
                it.getElementsByClass("reply").forEach {
                    val postBlock = PostBlock(webType, it)
                    post.blocks.add(postBlock)
                }
                threads.add(post)
                visibleThreads.add(post)
            }
        } else if (webType == MenuKeys.MODE_FIVE) {
            if (detailsPage) {
                // A details page is treated as a single thread whose replies all sit inside the
                // threads element.
                val e = document.getElementById("threads")
                val post = ThreadPost(webType, e)
                e.getElementsByClass("reply").forEach {
                    val postBlock = PostBlock(webType, it)
                    post.blocks.add(postBlock)
                }
                threads.add(post)
                visibleThreads.add(post)
            } else {
                val rawThreads = document.getElementById("threads").children()
                rawThreads.forEach {
                    val post = ThreadPost(webType, it)
                    it.getElementsByClass("reply").forEach {
                        val postBlock = PostBlock(webType, it)
                        post.blocks.add(postBlock)
                    }
                    threads.add(post)
                    visibleThreads.add(post)
                }
            }
        } else if (webType == MenuKeys.MODE_SIX) {
            val rawThreads = document.getElementsByClass("thread")
            rawThreads.forEach {
                // The class attribute must equal "post op" exactly, class order included; the
                // whole thread element is then passed to setElement.
                val post = ThreadPost(webType, it.getElementsByAttributeValue("class", "post op").first())
                post.setElement(it)
                it.getElementsByAttributeValue("class", "post reply").forEach {
                    val postBlock = PostBlock(webType, it)
                    post.blocks.add(postBlock)
                }
                threads.add(post)
                visibleThreads.add(post)
            }
        } else {
            parseThreadsFromHtml()
        }

        // Failures in link parsing are rethrown with the page title and url in the message.
        try {
            parsePageLinks(document)
        } catch (e: Exception) {
            throw  Exception("${title}: $url -> ${e.fillInStackTrace()}", e.cause)
        }
    }

    fun setCurrentPage(page: Int) {
        currentPage = page
    }

    fun getThreads(): List<ThreadPost> {
        return threads
    }

    fun getPageUrls(): HashMap<Int, String> {
        return pageUrls
    }

    fun getTitle() = title

    /**
     * Prefers the number of collected URLs when it differs from the parsed count; e.g. pageCount
     * 11 with 3 URLs returns 3.
     */
    fun getPageCount() = if (pageCount != pageUrls.size && pageUrls.size > 0) pageUrls.size else pageCount

    fun isLastPage(): Boolean {
        // True when no URL is stored under the next page number, such as when currentPage is 2 and
        // key 3 is absent.
        return !pageUrls.containsKey(currentPage + 1)
    }

    /**
     * pageUrls is not cleared, so links from the new HTML add to those already found.
     */
    fun setResource(resource: String): KPage {
        this.resource = resource
        document = Jsoup.parse(this.resource, url)
        parseThreads()
        return this
    }

    private fun parsePageLinks(doc: Document) {
        // Three containers are tried in turn; with none, pageCount and pageUrls stay as they were.
        val pageSwitch: Element = doc.getElementById("page_switch")
            ?: doc.getElementsByClass("page_switch").first()
            ?: doc.getElementsByClass("pages").first()
            ?: return

        var pageLinks = pageSwitch.getElementsByClass("link ")
        // Falls back to every anchor when no element carries that class.
        if (pageLinks.isNullOrEmpty()) {
            pageLinks = pageSwitch.select("a")
        }

        if (webType == MenuKeys.MODE_SIX) {
            pageCount = pageLinks.size - 1
        } else {

            pageCount = if (pageSwitch.getElementsByClass("button-pagechange").isNullOrEmpty()) {
                // For example, 4 links give a pageCount of 5.
                pageLinks.size + 1
            } else {
                // A non-numeric data-maxpage throws NumberFormatException, which parseThreads
                // rethrows.
                pageSwitch.getElementsByClass("button-pagechange").first().attr("data-maxpage").toInt()
            }
        }

        pageLinks.forEach { link: Element ->

            val tag = link.tagName()
            println("KPage - $tag")
            when (tag) {
                "link" -> {
                    val anchor = link.getElementsByTag("a").first()
                    parsePageLink(anchor)
                }
                else -> if (link.hasAttr("href")) {
                    parsePageLink(link)
                }
            }
        }

    }

    private fun parsePageLink(element: Element) {
        val attr = element.absUrl("href")
        // Skips URLs already stored and empty ones, which absUrl returns when the href cannot be
        // resolved.
        if (!pageUrls.containsValue(attr) && attr.isNotEmpty()){
            try {
                pageUrls[element.text().toInt()] = attr
            } catch (e: Exception) {
                // The link text is not a number; take the page number from the last path segment
                try {
                    // For example, .../page12.html keeps the digits 12, stored as 11 for MODE_SIX;
                    // with no digits toInt throws and the link is only printed.
                    val parsedIntValue = attr.substringAfterLast("/").filter { it.isDigit() }.toInt()
                    pageUrls[parsedIntValue - (if (webType == MenuKeys.MODE_SIX) 1 else 0)] = attr
                } catch (e: Exception) {
                    println("KPage - ${e.fillInStackTrace()}")
                }
            }
        }
    }


    /**
     * Reads values in the order writeToParcel writes them and re-parses the resource, so
     * currentPage and any setCurrentPage change are reset.
     */
    companion object CREATOR : Parcelable.Creator<KPage> {

        override fun createFromParcel(parcel: Parcel): KPage {
            return KPage(
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<KPage?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }


    /**
     * Equality uses only the four constructor values, matching hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KPage) return false
        if (other.resource == resource
            && other.webType == webType
            && other.url == url
            && other.detailsPage == detailsPage
        ) {
            return true
        }

        return super.equals(other)
    }

    override fun hashCode(): Int {
        var result = resource.hashCode()
        result = 31 * result + webType
        result = 31 * result + url.hashCode()
        result = 31 * result + if (detailsPage) 1 else 0
        return result
    }

    /**
     * The whole HTML resource goes into the string.
     */
    override fun toString() =
        "KPage(resource=$resource, webType=$webType, url=$url, isDetailsPage=$detailsPage)"

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(resource)
        parcel.writeInt(webType)
        parcel.writeString(url)
        parcel.writeInt(if (detailsPage) 1 else 0)
    }
}
