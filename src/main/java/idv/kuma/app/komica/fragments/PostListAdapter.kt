/*
 * Feeds a RecyclerView with one PostView per post, followed by a single footer that shows either
 * an end-of-data message or a loading indicator. The loading flag drives both parts.
 * onBindViewHolder picks which footer child is visible, and onViewAttachedToWindow asks
 * loadMoreListener for more data when the footer comes on screen while loading is true. The footer
 * children are kept in lateinit fields set when the footer holder is created, so binding relies on
 * that creation happening first. Reply, thumbnail and link events from each PostView are forwarded
 * to the listeners given at construction.
 */
package idv.kuma.app.komica.fragments

import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import idv.kuma.app.komica.R
import idv.kuma.app.komica.entities.post.Post
import idv.kuma.app.komica.loadmore.LoadMoreListener
import idv.kuma.app.komica.ui.LinkClickMovementMethod
import idv.kuma.app.komica.util.AppVersion
import idv.kuma.app.komica.views.PostView

class PostListAdapter(
  var posts: List<Post>,
  private val boardName: String,
  val replyListener: PostView.OnReplyListener,
  val postClickListener: PostView.OnPostThumbClickListener,
  val linkListener: LinkClickMovementMethod.LinkClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  private val postType = 1
  private val footerType = 2

  var loading: Boolean = false
  var loadMoreListener: LoadMoreListener? = null

  class PostViewHolder(view: View) : RecyclerView.ViewHolder(view)

  class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)

  /**
   * Assigned in onCreateViewHolder for the footer type; reading them earlier throws, and each
   * newly created footer replaces the references.
   */
  lateinit var footerView: View
  lateinit var loadMoreView: View

  /**
   * One extra slot holds the footer: with 3 posts there are 4 items and position 3 is the footer,
   * and an empty list still shows the footer alone.
   */
  override fun getItemCount() = posts.size + 1

  override fun getItemViewType(position: Int) =
    if (position == posts.size) {
      footerType
    } else {
      postType
    }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (getItemViewType(position) == footerType) {
      // While loading, the indicator takes the no-more-data text's place in the same slot.
      if (loading) {
        loadMoreView.visibility = View.VISIBLE
        footerView.visibility = View.GONE
      } else {
        loadMoreView.visibility = View.GONE
        footerView.visibility = View.VISIBLE
      }

    } else {
      val viewHolder = holder as PostViewHolder
      val post = posts[position]
      val postView = viewHolder.itemView as PostView
      postView.post = post
      postView.bindBoardName(boardName)
      postView.postThumbImageView.setOnClickListener {
        postClickListener.onPostThumbClick(post)
      }

      // A fresh movement method is made on each bind and forwards link taps and empty taps to
      // linkListener.
      val linkMethod = LinkClickMovementMethod()
      linkMethod.setListener(object : LinkClickMovementMethod.LinkClickListener {
        override fun onLinkClick(widget: TextView, uri: Uri) {
          linkListener.onLinkClick(widget, uri)
        }

        override fun onEmptyTap() {
          linkListener.onEmptyTap()
        }
      })
      postView.linkMovementMethod = linkMethod

      // The background is set on every bind, since holders are reused across positions.
      viewHolder.itemView.setBackgroundResource(R.color.md_grey_900)
    }
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): RecyclerView.ViewHolder {
    return when (viewType) {
      footerType -> {
        // The message and the loading view each fill the 64dp footer height; they are stacked in
        // one RelativeLayout so toggling visibility swaps them in place.
        footerView =
          TextView(parent.context).apply {
            setText(R.string.message_no_more_data)
            setTextColor(Color.GRAY)
            gravity = Gravity.CENTER
            layoutParams = RecyclerView.LayoutParams(
              RecyclerView.LayoutParams.MATCH_PARENT,
              AppVersion.dpToPx(64)
            )
          }

        loadMoreView = LayoutInflater.from(parent.context)
          .inflate(R.layout.item_loadmore, parent, false)
        // Footer text and loading indicator share one slot; only one is visible at a time
        val outView =
          RelativeLayout(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              AppVersion.dpToPx(64)
            )
            addView(
              footerView,
              ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
              )
            )
            addView(
              loadMoreView,
              ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
              )
            )
          }
        FooterViewHolder(outView)
      }

      else -> {
        val postView =
          PostView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
              RecyclerView.LayoutParams.MATCH_PARENT,
              RecyclerView.LayoutParams.WRAP_CONTENT
            )

            // Reply forwarding is wired once at creation because it does not depend on the bound
            // post.
            setOnReplyListener(object : PostView.OnReplyListener {
              override fun onReply(id: String) {
                replyListener.onReply(id)
              }
            })
          }
        PostViewHolder(postView)
      }
    }
  }

  override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
    super.onViewAttachedToWindow(holder)

    // onLoadMore fires only if loading is already true when the footer attaches; with loading
    // false the footer just shows the end message.
    if (holder is FooterViewHolder && loading) {
      loadMoreListener?.onLoadMore()
    }
  }
}
