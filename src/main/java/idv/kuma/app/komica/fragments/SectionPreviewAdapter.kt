/*
 * Shows a list of thread posts in a RecyclerView and always adds one footer row after the last
 * post. Post rows show the post's fields and HTML content. They pass taps to the click, action and
 * link callbacks, and load a poster bitmap through Glide when the post has image or video media.
 * The footer shows either a loading view or a "no more data" text, depending on isLoadingMore.
 * When the footer attaches while loading, it asks the load-more listener for more. Neither setter
 * notifies the adapter, so callers must refresh it themselves after changing items or the loading
 * flag.
 */
package idv.kuma.app.komica.fragments

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import idv.kuma.app.komica.GlideApp
import idv.kuma.app.komica.R
import idv.kuma.app.komica.ViewIds
import idv.kuma.app.komica.analytics.ColorConfigs
import idv.kuma.app.komica.entities.post.ThreadPost
import idv.kuma.app.komica.fragments.callback.ResultCallback
import idv.kuma.app.komica.loadmore.LoadMoreListener
import idv.kuma.app.komica.ui.LinkClickMovementMethod
import idv.kuma.app.komica.ui.LinkClickMovementMethod.LinkClickListener
import idv.kuma.app.komica.util.AppVersion
import idv.kuma.app.komica.util.setHtmlText
import idv.kuma.app.komica.util.youtubeThumbnailUrl

/**
 * The referer is sent as the Referer header only on poster requests whose first image is flagged
 * as a thumbnail.
 */
class SectionPreviewAdapter(private var items: List<ThreadPost>,
                            private val referer: String,
                            private val clickListener: ResultCallback<ThreadPost>?,
                            private val actionListener: DataCallback<ThreadPost>,
                            private val linkListener: LinkClickListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The extra 1 is the footer. With an empty list the count is 1, and position 0 is the footer.
     */
    override fun getItemCount(): Int {
        return items.size + 1
    }

    private val normalViewType = 1
    private val footerViewType = 2

    /* footer view */
    private var isLoadingMore = false
    /**
     * Both views are assigned only in onCreateViewHolder's footer branch, so binding the footer
     * before it is created would throw. Creating another footer replaces both references.
     */
    lateinit var footerView: View
    lateinit var loadMoreView: View

    private var loadMoreListener: LoadMoreListener? = null

    /**
     * The footer is the position just past the last post. For example, with 3 posts, positions 0
     * to 2 are posts and position 3 is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == items.size) {
            footerViewType
        } else {
            normalViewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer branch changes the views kept in the fields, not views read from the holder.
        // It returns early because the footer has no post to bind.
        if (getItemViewType(position) == footerViewType) {
            if (isLoadingMore) {
                loadMoreView.visibility = View.VISIBLE
                footerView.visibility = View.GONE
            } else {
                loadMoreView.visibility = View.GONE
                footerView.visibility = View.VISIBLE
            }

            return
        }
        // Every listener is set again on each bind because holders are reused for other posts.
        // Each closure captures this bind's item.
        val item: ThreadPost = items[position]
        with(holder.itemView) {
            findViewById<TextView>(ViewIds.textView_section_preview_id).text = "No. ${item.id}"
            findViewById<TextView>(ViewIds.textView_section_preview_userId).text = item.userId
            findViewById<TextView>(ViewIds.textView_section_preview_title).text = item.title
            findViewById<AppCompatTextView>(ViewIds.textSectionPreviewTime).text = item.time
            findViewById<TextView>(ViewIds.textView_section_preview_warn).text = item.warning
            item.content?.let {
                findViewById<TextView>(ViewIds.textView_section_preview_content).setHtmlText(it)
            }

            setOnClickListener {
                clickListener?.onResult(item)
            }

            // Posts whose isImage is true open the image handler. Every other post goes to the
            // video handler.
            findViewById<AppCompatImageView>(ViewIds.imageSectionPreviewPoster).setOnClickListener {
                if (item.isImage)
                    actionListener.onImageClick(item)
                else
                    actionListener.onVideoClick(item)
            }

            findViewById<TextView>(ViewIds.textView_section_preview_content).apply {
                // A new movement method is made on each bind. Link taps go to the shared link
                // listener. A tap on text that is not a link also notifies it and then performs
                // the row click, so the content area behaves like the rest of the row.
                movementMethod = LinkClickMovementMethod().apply {
                    setListener(object : LinkClickListener {
                        override fun onLinkClick(view: TextView, uri: Uri) {
                            getLinkListener().onLinkClick(view, uri)
                        }

                        override fun onEmptyTap() {
                            getLinkListener().onEmptyTap()
                            holder.itemView.performClick()
                        }
                    })
                }
            }

            findViewById<TextView>(ViewIds.textView_section_preview_error_msg).setOnClickListener {
                actionListener.onErrorMessageClick()
            }

            // The poster is shown only when the post is an image or video and has at least one
            // image entry. The error message is hidden in both branches.
            if ((item.isImage || item.isVideo) && item.images.isNotEmpty()) {
                findViewById<AppCompatImageView>(ViewIds.imageSectionPreviewPoster).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.textView_section_preview_error_msg).visibility = View.GONE
                // The cast holds because the footer returned earlier, and onCreateViewHolder
                // builds a NormalViewHolder for every other view type.
                loadPosterImage(item, holder as NormalViewHolder)
            } else {
                findViewById<AppCompatImageView>(ViewIds.imageSectionPreviewPoster).visibility = View.GONE
                findViewById<TextView>(ViewIds.textView_section_preview_error_msg).visibility = View.GONE
            }
        }
    }

    /**
     * Loads the first image's thumbUrl into the poster. If the load fails for a post with a video
     * URL, it swaps in the video's thumbnail URL and loads again.
     */
    private fun loadPosterImage(item: ThreadPost, holder: NormalViewHolder) {
        with(holder.itemView) {

            // A random blend colour is set right away, so a recycled row does not keep showing the
            // previous post's bitmap while this one loads.
            findViewById<AppCompatImageView>(ViewIds.imageSectionPreviewPoster).setImageResource(ColorConfigs.colorBlend.random())

            GlideApp.with(holder.itemView)

            // The TE and Referer headers are added only when the image is flagged as a thumbnail.
            // Otherwise the URL is requested with no custom headers.
            val glideUrl = if (item.images[0].thumbnail) {
                val headersBuilder = LazyHeaders.Builder()
                headersBuilder.addHeader("TE", "Trailers")
                headersBuilder.addHeader("Referer", referer)
                GlideUrl(item.images[0].thumbUrl, headersBuilder.build())
            } else {
                GlideUrl(item.images[0].thumbUrl)
            }

            GlideApp.with(context)
                    .asBitmap()
                    .load(glideUrl)
                    .placeholder(ColorConfigs.colorBlend.random())
                    .listener(object : RequestListener<Bitmap> {
                        // A retry happens only when the post has a video URL and the URL that
                        // failed differs from the computed video thumbnail. For example, if the
                        // site thumbnail fails, thumbUrl is replaced and the image loads again. If
                        // that load also fails, the URLs match and the retries stop. The swap
                        // changes the item itself, so later binds start from the new URL.
                        // Returning false lets Glide finish its own failure handling.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                            if (item.videoUrl == null)
                                return false

                            val thumbUrl = item
                                    .videoUrl
                                    ?.let {
                                        youtubeThumbnailUrl(it)
                                    }

                            if (item.videoUrl != null &&
                                    item.images[0].thumbUrl != null &&
                                    glideUrl.toStringUrl() != thumbUrl) {
                                item.images[0].thumbUrl = thumbUrl
                                // Posting the call defers the new load until after this Glide
                                // callback returns, and runs it from the view's message queue.
                                holder.itemView.post { loadPosterImage(item, holder) }
                            }

                            return false
                        }

                        // Returning false lets Glide put the bitmap into the target itself.
                        override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            return false
                        }
                    })
                    .into(findViewById<AppCompatImageView>(ViewIds.imageSectionPreviewPoster))
        }
    }

    /**
     * The footer is a 64dp RelativeLayout with the "no more data" text and the inflated load-more
     * layout stacked inside it. Both are kept in fields so binding can switch which one is
     * visible.
     */
    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == footerViewType) {
            footerView = TextView(group.context).apply {
                setText(R.string.message_no_more_data)
                setTextColor(Color.GRAY)
                gravity = Gravity.CENTER
                val dimen = AppVersion.dpToPx(64)
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimen)
            }

            loadMoreView = LayoutInflater.from(group.context).inflate(R.layout.item_loadmore, group, false)

            val footerContainer = RelativeLayout(group.context).apply {
                val dimen = AppVersion.dpToPx(64)
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimen)
                addView(footerView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                addView(loadMoreView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }

            FooterViewHolder(footerContainer)
        } else {
            val view = LayoutInflater.from(group.context)
                    .inflate(R.layout.adapter_section_list_item, group, false)
            NormalViewHolder(view)
        }
    }

    /**
     * Loading more is triggered by the footer attaching while the flag is set, so callers must set
     * it before the footer comes into view. Each further attach while still loading calls
     * onLoadMore again.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)

        if (holder is FooterViewHolder && isLoadingMore) {
            loadMoreListener?.onLoadMore()
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)

    }

    /**
     * This only swaps the list. Rows do not change until the caller notifies the adapter.
     */
    fun setItems(items: List<ThreadPost>) {
        this.items = items
    }

    fun getLinkListener(): LinkClickMovementMethod.LinkClickListener {
        return linkListener
    }

    /**
     * The footer's visibility follows this flag only on its next bind. Attach-time loading reads
     * the flag directly.
     */
    fun setLoadingMore(isLoad: Boolean) {
        isLoadingMore = isLoad
    }

    fun setLoadMoreListener(listener: LoadMoreListener) {
        loadMoreListener = listener
    }

    /**
     * Neither holder has fields. The two types let onViewAttachedToWindow recognise the footer and
     * let binding cast post rows.
     */
    class NormalViewHolder(view: View) : RecyclerView.ViewHolder(view)
    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
