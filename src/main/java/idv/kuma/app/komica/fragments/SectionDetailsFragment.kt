/*
 * Shows a board's threads in one list and a tapped thread's posts in a second list, switching
 * which list is visible. onCreate reads the arguments set by newInstance. onCreateView builds both
 * lists and loads the first page if nothing is listed yet. Every request goes through fetch, which
 * hands the HTML back on the main thread through deliver, and only while the fragment still has
 * its view. Parsed threads go into the threads list, which sectionAdapter also reads, so each
 * change must be followed by a notify call. Reaching the end of the list calls loadNextPage, which
 * reads page URLs from the last KPage and moves pageNumber on only after a success.
 */
package idv.kuma.app.komica.fragments

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import idv.kuma.app.komica.R
import idv.kuma.app.komica.auth.AppConfigManager
import idv.kuma.app.komica.auth.YoutubeLoader
import idv.kuma.app.komica.entities.KPostImage
import idv.kuma.app.komica.entities.post.KPage
import idv.kuma.app.komica.entities.post.Post
import idv.kuma.app.komica.entities.post.ThreadPost
import idv.kuma.app.komica.fragments.callback.BaseFragment
import idv.kuma.app.komica.fragments.callback.ResultCallback
import idv.kuma.app.komica.loadmore.LoadMoreListener
import idv.kuma.app.komica.ui.CustomTabsHelper
import idv.kuma.app.komica.ui.LinkClickMovementMethod
import idv.kuma.app.komica.ui.WebViewUrlOpener
import idv.kuma.app.komica.util.AppLog
import idv.kuma.app.komica.util.startImageActivity
import idv.kuma.app.komica.views.PostView
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * A board's page: its threads, the next pages as the list reaches its end, and one thread with all
 * its replies when a thread is tapped.
 */
class SectionDetailsFragment : BaseFragment() {
    /**
     * Passed on to the image screen and the video player, as "" when null.
     */
    private var from: String? = null
    /**
     * The board page that is loaded first; without it loadFirstPage returns and nothing is shown.
     */
    private var url: String? = null
    /**
     * Base URL for the adapter and the image screen; url is used in its place when this is null.
     */
    private var domainUrl: String? = null
    private var title: String? = null
    /**
     * Parsing mode given to every KPage; with MODE_SIX the first page counts as index 1, otherwise
     * as 0.
     */
    private var type: Int = AppConfigManager.MenuKeys.MODE_TWO

    /**
     * The last page read; its page URLs decide which URL loadNextPage fetches.
     */
    private var page: KPage? = null
    /**
     * Index of the last page loaded. In MODE_SIX the first page is 1, so the next request looks up
     * URL index 2.
     */
    private var pageNumber = 0
    /**
     * Stops a second next-page request while one is running; success and onFailed both clear it.
     */
    private var loadingMore = false
    /**
     * Shared with sectionAdapter. Position threads.size is the row after the last thread,
     * refreshed whenever the loading state changes.
     */
    private val threads = mutableListOf<ThreadPost>()
    private var threadPosts: List<Post> = emptyList()
    /**
     * Link of the thread opened most recently, or null when it has none. A late response for an
     * earlier thread is dropped because it no longer matches.
     */
    private var threadUrl: String? = null
    /**
     * Posts network results back to the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private lateinit var sectionList: RecyclerView
    private lateinit var threadList: RecyclerView
    private lateinit var progress: ProgressBar
    private lateinit var errorText: TextView
    private lateinit var sectionAdapter: SectionPreviewAdapter

    /**
     * Receives adapter events and fetch outcomes; every call arrives on the main thread, from a UI
     * event or through deliver.
     */
    private val actions = object : DataCallback<ThreadPost> {
        /** A thread's own page has been read. */
        override fun onLoaded(data: ThreadPost) {
            // Rebuilds the thread list from the fully read thread, replacing the preview that
            // openThread showed.
            showThread(data)
        }

        /** A thread of the next page. */
        override fun onAppended(data: ThreadPost) {
            threads.add(data)
            sectionAdapter.notifyItemInserted(threads.size - 1)
        }

        override fun onFailed() {
            // Clearing the flag lets the next load-more try again.
            loadingMore = false
            progress.visibility = View.GONE
            sectionAdapter.setLoadingMore(false)
            sectionAdapter.notifyItemChanged(threads.size)
            // The error text appears only when no thread is listed at all; tapping it calls
            // loadFirstPage again.
            if (threads.isEmpty()) {
                errorText.visibility = View.VISIBLE
            }
        }

        override fun onImageClick(item: ThreadPost) {
            // Both lists start empty and are filled by collectPostImages. If urls stays empty,
            // openImages opens nothing.
            val urls = arrayListOf<String>()
            val images = arrayListOf<KPostImage>()
            AppConfigManager.instance.collectPostImages(item, urls, images)
            openImages(images, urls)
        }

        override fun onVideoClick(item: ThreadPost) {
            playVideo(item)
        }

        override fun onErrorMessageClick() {
            loadFirstPage()
        }
    }

    private val linkListener = object : LinkClickMovementMethod.LinkClickListener {
        override fun onLinkClick(textView: TextView, uri: Uri) {
            val link = uri.toString()
            // A tap that arrives while the fragment has no activity is ignored.
            val activity = activity ?: return
            // YouTube is tested before http, so YouTube links go to the video loader; links that
            // are neither are ignored.
            if (link.contains("youtube") || link.contains("youtu.be")) {
                YoutubeLoader.instance.loadYoutubeVideo(activity, link)
            } else if (link.startsWith("http")) {
                CustomTabsHelper.launchPreferred(activity, CustomTabsIntent.Builder().build(), uri, WebViewUrlOpener())
            }
        }

        override fun onEmptyTap() {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keys missing from the arguments leave the defaults above in place.
        arguments?.let {
            from = it.getString(KEY_FROM)
            url = it.getString(KEY_URL)
            domainUrl = it.getString(KEY_DOMAIN_URL)
            title = it.getString(KEY_TITLE)
            type = it.getInt(KEY_TYPE, AppConfigManager.MenuKeys.MODE_TWO)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_section_details, container, false)
        sectionList = root.findViewById(R.id.recyclerSectionDetails)
        threadList = root.findViewById(R.id.recyclerSectionThread)
        progress = root.findViewById(R.id.progressSectionDetails)
        errorText = root.findViewById(R.id.textSectionDetailsError)
        errorText.setOnClickListener { actions.onErrorMessageClick() }

        // The adapter shows threads directly, and tapping a thread opens it through openThread.
        sectionAdapter = SectionPreviewAdapter(threads, domainUrl ?: url ?: "", object : ResultCallback<ThreadPost> {
            override fun onResult(result: ThreadPost) {
                openThread(result)
            }
        }, actions, linkListener)
        sectionAdapter.setLoadMoreListener(object : LoadMoreListener {
            override fun onLoadMore() {
                loadNextPage()
            }
        })
        sectionList.layoutManager = LinearLayoutManager(context)
        sectionList.adapter = sectionAdapter
        // threadList gets its adapter only in showThread.
        threadList.layoutManager = LinearLayoutManager(context)

        // threads belongs to the fragment rather than the view, so a recreated view keeps the
        // threads already loaded and does not fetch again.
        if (threads.isEmpty()) {
            loadFirstPage()
        }
        return root
    }

    /** Back closes an open thread first. */
    override fun onBackPressed(): Boolean {
        // While a thread is open, back returns to the board list and returns false, so the
        // activity does not go back.
        if (threadList.visibility == View.VISIBLE) {
            threadList.visibility = View.GONE
            sectionList.visibility = View.VISIBLE
            return false
        }
        return true
    }

    private fun loadFirstPage() {
        val pageUrl = url ?: return
        errorText.visibility = View.GONE
        progress.visibility = View.VISIBLE
        fetch(pageUrl) { html ->
            val first = KPage(html, type, pageUrl)
            page = first
            // The first index is 1 in MODE_SIX and 0 otherwise, so the next request asks for index
            // 2 or 1.
            pageNumber = if (type == AppConfigManager.MenuKeys.MODE_SIX) 1 else 0
            progress.visibility = View.GONE
            // Clearing before appending keeps a retry from listing threads twice; the full refresh
            // covers every removed row.
            threads.clear()
            sectionAdapter.notifyDataSetChanged()
            first.visibleThreads.forEach { actions.onAppended(it) }
            // The loading row stays active until the page reports that it is the last one.
            sectionAdapter.setLoadingMore(!first.isLastPage())
            sectionAdapter.notifyItemChanged(threads.size)
        }
    }

    private fun loadNextPage() {
        val next = pageNumber + 1
        // The URL for index next comes from the last page read; if the page or the URL is null,
        // the method ends here.
        val nextUrl = page?.getPageUrls()?.get(next) ?: return
        // The URL is looked up first, but no request is sent while another is running.
        if (loadingMore) {
            return
        }
        loadingMore = true
        fetch(nextUrl) { html ->
            val nextPage = KPage(html, type, nextUrl)
            nextPage.setCurrentPage(next)
            page = nextPage
            // pageNumber moves on only after the page has been read, so a failure retries the same
            // index.
            pageNumber = next
            loadingMore = false
            nextPage.visibleThreads.forEach { actions.onAppended(it) }
            sectionAdapter.setLoadingMore(!nextPage.isLastPage())
            sectionAdapter.notifyItemChanged(threads.size)
        }
    }

    /** Shows the thread at once, then all its replies from the thread's own page. */
    private fun openThread(post: ThreadPost) {
        // The preview is shown at once with the replies it already holds; the full thread replaces
        // it if its page loads.
        showThread(post)
        // An empty link becomes null, so nothing is fetched and the preview stays as it is.
        threadUrl = post.link.ifEmpty { null }
        val link = threadUrl ?: return
        fetch(link) { html ->
            val thread = KPage(html, type, link, true).visibleThreads.firstOrNull()
            // If another thread was opened while this one loaded, threadUrl has changed and this
            // result is dropped.
            if (thread != null && threadUrl == link) {
                actions.onLoaded(thread)
            }
        }
    }

    private fun showThread(post: ThreadPost) {
        // The opening post comes first, followed by its replies in page order.
        threadPosts = listOf<Post>(post) + post.blocks
        threadList.adapter = PostListAdapter(threadPosts, title ?: "", object : PostView.OnReplyListener {
            override fun onReply(id: String) {
                val activity = activity ?: return
                // Reply opens the thread's page in the web view, or the board page when the thread
                // has no link; if both are null, nothing opens.
                WebViewUrlOpener().openUri(activity, Uri.parse(threadUrl ?: url ?: return))
            }
        }, object : PostView.OnPostThumbClickListener {
            override fun onPostThumbClick(post: Post) {
                if (post.isVideo) {
                    playVideo(post)
                } else {
                    // Each image is opened by its full URL, or by its thumbnail when the full URL
                    // is null, or by "" when both are.
                    openImages(ArrayList(post.images), ArrayList(post.images.map { it.fullUrl ?: it.thumbUrl ?: "" }))
                }
            }
        }, linkListener)
        // Hides the board list while the thread is shown; onBackPressed swaps them back.
        sectionList.visibility = View.GONE
        threadList.visibility = View.VISIBLE
    }

    private fun openImages(images: ArrayList<KPostImage>, urls: ArrayList<String>) {
        if (urls.isEmpty()) {
            return
        }
        // The first URL is the image shown first.
        activity?.startImageActivity(images, urls, domainUrl ?: url ?: "", urls[0], from ?: "", false)
    }

    private fun playVideo(post: Post) {
        val video = post.videoUrl ?: return
        val context = context ?: return
        if (video.contains("youtube") || video.contains("youtu.be")) {
            YoutubeLoader.instance.loadYoutubeVideo(context, video)
        } else {
            // url is passed as the page the video came from, or the video URL itself when url is
            // null.
            AppConfigManager.instance.openVideoPlayer(context, post.title, video, url ?: video, from ?: "", true)
        }
    }

    /**
     * Reads the page off the main thread and hands its HTML to [onPage] on the main thread; a
     * failed request or page goes to the callback's onFailed.
     */
    private fun fetch(pageUrl: String, onPage: (String) -> Unit) {
        val request = Request.Builder().url(pageUrl).build()
        // The callbacks run on an OkHttp worker thread, so every result goes through deliver
        // before any view is touched.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                AppLog.logWarning(TAG, "load failed: $pageUrl", e)
                deliver { actions.onFailed() }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read inside use, so the response is closed either way; a non-2xx
                // status or a null body gives null.
                val html = response.use { if (it.isSuccessful) it.body()?.string() else null }
                deliver {
                    // KPage parsing runs inside this try, so a page that fails to parse ends in
                    // onFailed instead of crashing the main thread.
                    try {
                        if (html == null) {
                            throw IOException("HTTP error: $pageUrl")
                        }
                        onPage(html)
                    } catch (e: Exception) {
                        AppLog.logWarning(TAG, "page not read: $pageUrl", e)
                        actions.onFailed()
                    }
                }
            }
        })
    }

    private fun deliver(block: () -> Unit) {
        handler.post {
            // Skipped once the fragment is detached or its view is gone, because the blocks touch
            // views that would then be stale.
            if (isAdded && view != null) {
                block()
            }
        }
    }

    companion object {
        private val TAG = SectionDetailsFragment::class.java.simpleName
        /**
         * One client is shared by every instance of this fragment.
         */
        private val client = OkHttpClient()

        private const val KEY_FROM = "key_web_from"
        private const val KEY_URL = "key_web_url"
        private const val KEY_DOMAIN_URL = "key_web_domain_url"
        private const val KEY_TITLE = "key_web_title"
        private const val KEY_TYPE = "key_web_type"

        /**
         * Only url is needed to load anything; the other arguments may be null, and the code falls
         * back where it uses them.
         */
        fun newInstance(from: String?, url: String?, domainUrl: String?, title: String?, type: Int): SectionDetailsFragment {
            val fragment = SectionDetailsFragment()
            fragment.arguments = Bundle().apply {
                putString(KEY_FROM, from)
                putString(KEY_URL, url)
                putString(KEY_DOMAIN_URL, domainUrl)
                putString(KEY_TITLE, title)
                putInt(KEY_TYPE, type)
            }
            return fragment
        }
    }
}
