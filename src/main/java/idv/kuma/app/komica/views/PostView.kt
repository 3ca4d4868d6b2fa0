/*
 * Shows one post of a thread in a vertical layout inflated from view_post. Assigning post fills
 * the title, a poster line, the HTML text and a Glide-loaded thumbnail through bindPost, and the
 * reply button passes the current post's id to the listener from setOnReplyListener.
 * linkMovementMethod is applied both when it is set and on every bind, so it may be set before or
 * after the post. The board label is filled separately by bindBoardName.
 */
package idv.kuma.app.komica.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import idv.kuma.app.komica.R
import idv.kuma.app.komica.entities.post.Post
import idv.kuma.app.komica.ui.LinkClickMovementMethod
import idv.kuma.app.komica.util.setHtmlText

/**
 * One post of a thread: title, poster line, thumbnail, text with links and a reply button.
 */
class PostView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface OnReplyListener {
        fun onReply(id: String)
    }

    interface OnPostThumbClickListener {
        fun onPostThumbClick(post: Post)
    }

    private val titleView: TextView
    private val infoView: TextView
    private val boardView: TextView
    private val contentView: TextView
    private val replyView: TextView
    val postThumbImageView: ImageView

    private var replyListener: OnReplyListener? = null

    var post: Post? = null
        set(value) {
            field = value
            // Rebinds on every assignment; null blanks the texts and hides the thumbnail.
            bindPost(value)
        }

    /** Handles the taps on the links of the post's text. */
    var linkMovementMethod: LinkClickMovementMethod? = null
        set(value) {
            field = value
            contentView.movementMethod = value
        }

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_post, this, true)
        titleView = findViewById(R.id.textPostTitle)
        infoView = findViewById(R.id.textPostInfo)
        boardView = findViewById(R.id.textPostBoard)
        contentView = findViewById(R.id.textPostContent)
        replyView = findViewById(R.id.textPostReply)
        postThumbImageView = findViewById(R.id.imagePostThumb)
        replyView.setOnClickListener {
            // post is read at click time, so a rebound view replies for its current post; nothing
            // happens without a post or a listener.
            post?.let { replyListener?.onReply(it.id) }
        }
    }

    fun bindBoardName(name: String) {
        boardView.text = name
        // An empty name hides the label so that it takes no space.
        boardView.visibility = if (name.isEmpty()) View.GONE else View.VISIBLE
    }

    fun setOnReplyListener(listener: OnReplyListener?) {
        replyListener = listener
    }

    private fun bindPost(post: Post?) {
        titleView.text = post?.title ?: ""
        // Empty parts are left out: name "Anon", no time, no userId and id 12 give "Anon No.12".
        infoView.text = if (post == null) "" else
            listOf(post.name, post.time, if (post.userId.isEmpty()) "" else "ID:${post.userId}", "No.${post.id}")
                .filter { it.isNotEmpty() }.joinToString(" ")
        // Cleared before setHtmlText runs, so the view starts empty for each post.
        contentView.text = ""
        contentView.setHtmlText(post?.content)
        // Applied again after the text changes; with no method set, the view keeps whatever
        // movement method it already had.
        linkMovementMethod?.let { contentView.movementMethod = it }
        // Only the first image's thumbnail is shown, and a post without images hides the view.
        val thumbUrl = post?.images?.firstOrNull()?.thumbUrl
        if (thumbUrl == null) {
            // Clearing cancels a pending load for an earlier post, which could otherwise land in
            // this reused view after it is hidden.
            Glide.with(this).clear(postThumbImageView)
            postThumbImageView.visibility = View.GONE
        } else {
            postThumbImageView.visibility = View.VISIBLE
            Glide.with(this).load(thumbUrl).into(postThumbImageView)
        }
    }
}
