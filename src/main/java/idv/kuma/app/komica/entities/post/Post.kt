package idv.kuma.app.komica.entities.post

import idv.kuma.app.komica.entities.KPostImage
import idv.kuma.app.komica.util.youtubeThumbnailUrl
import org.jsoup.nodes.Element

/**
 * One post of a board thread, read from its HTML element: the opening post ([ThreadPost]) or a
 * reply ([PostBlock]). Replies inside the element are not part of this post.
 */
open class Post(val webType: Int, element: Element?) {
    var id: String = ""
    var userId: String = ""
    var title: String = ""
    var name: String = ""
    var time: String = ""
    var warning: String = ""
    /** The post's text as HTML. */
    var content: String? = null
    /** The thread's own page, "" when the post holds no link to it. */
    var link: String = ""
    var videoUrl: String? = null
    val images = mutableListOf<KPostImage>()

    val isVideo: Boolean
        get() = videoUrl != null

    val isImage: Boolean
        get() = images.isNotEmpty() && !isVideo

    init {
        setElement(element)
    }

    fun setElement(element: Element?) {
        images.clear()
        videoUrl = null
        if (element == null) {
            return
        }
        val own = element.clone()
        own.select(".reply").filter { it !== own }.forEach { it.remove() }
        val text = own.text()

        val qlink = own.selectFirst(".qlink")
        id = listOf(qlink?.attr("data-no"), qlink?.text(), own.attr("data-no"), own.id())
            .map { it?.filter { c -> c.isDigit() } ?: "" }
            .firstOrNull { it.isNotEmpty() } ?: ""
        title = own.selectFirst(".title")?.text() ?: ""
        name = own.selectFirst(".name")?.text() ?: ""
        time = own.selectFirst(".now")?.text() ?: DATE.find(text)?.value?.trim() ?: ""
        userId = own.selectFirst(".id")?.let { it.attr("data-id").ifEmpty { it.text().removePrefix("ID:") } }
            ?: USER_ID.find(text)?.groupValues?.get(1) ?: ""
        warning = own.select(".warn_txt, .warn_txt2, .warn").text()
        content = (own.selectFirst(".quote") ?: own.selectFirst("blockquote"))?.html()
        link = own.select("a[href]").map { it.absUrl("href") }
            .firstOrNull { it.contains("res=") || it.contains("/res/") } ?: ""

        own.select("a[href]:has(img)").forEach { anchor ->
            val full = anchor.absUrl("href")
            val img = anchor.selectFirst("img")
            val thumb = img.absUrl("src").ifEmpty { img.attr("src") }
            if (VIDEO_FILE.containsMatchIn(full)) {
                videoUrl = videoUrl ?: full
            }
            // A link to anything but an image file is a page the image is read from.
            val isPage = !IMAGE_FILE.containsMatchIn(full) && !VIDEO_FILE.containsMatchIn(full)
            images.add(KPostImage(thumb, full, full.substringAfterLast('/'), isPage))
        }
        // A post without a file plays the first YouTube link of its text.
        if (images.isEmpty()) {
            videoUrl = own.select(".quote a[href], blockquote a[href]").map { it.absUrl("href") }
                .firstOrNull { it.contains("youtube.com") || it.contains("youtu.be") }
            videoUrl?.let { images.add(KPostImage(youtubeThumbnailUrl(it))) }
        }
    }

    companion object {
        private val DATE = Regex("\\d{2,4}/\\d{1,2}/\\d{1,2}\\S*\\s*[\\d:.]*")
        private val USER_ID = Regex("ID:\\s*([^\\s\\]]+)")
        private val IMAGE_FILE = Regex("\\.(jpe?g|png|gif|webp|bmp)(\\?.*)?$", RegexOption.IGNORE_CASE)
        private val VIDEO_FILE = Regex("\\.(mp4|webm)(\\?.*)?$", RegexOption.IGNORE_CASE)
    }
}

/**
 * A thread's opening post with the replies the page shows.
 */
class ThreadPost(webType: Int, element: Element?) : Post(webType, element) {
    val blocks: MutableList<PostBlock> = mutableListOf()
}

/**
 * One reply of a thread.
 */
class PostBlock(webType: Int, element: Element) : Post(webType, element)
