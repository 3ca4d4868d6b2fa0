/*
 * Shows a list of LinkInfo items in a RecyclerView, followed by one extra footer row used to load
 * more. Items fill positions 0 to size-1 and the footer is always at position size, so
 * getItemCount, getItemViewType and onBindViewHolder all rely on that offset. When the footer is
 * attached to the window and loading more is enabled, the listener is asked for more.
 * setLoadFailed only changes a flag, and the footer shows it the next time it is bound. Item rows
 * show a cover image with a cycling placeholder color, and their text layout depends on
 * displayMode.
 */
package idv.kuma.app.komica.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import idv.kuma.app.komica.GlideApp
import idv.kuma.app.komica.R
import idv.kuma.app.komica.ViewIds
import idv.kuma.app.komica.analytics.ColorConfigs
import idv.kuma.app.komica.context.AppContext
import idv.kuma.app.komica.entities.LinkInfo
import idv.kuma.app.komica.fragments.callback.ResultCallback
import idv.kuma.app.komica.loadmore.LoadMoreListener
import idv.kuma.app.komica.loadmore.LoadMoreViewHolder
import idv.kuma.app.komica.util.setHtmlText

class AnimeListAdapter(
    private val items: List<LinkInfo>,
    private val displayMode: Int,
    private val itemClickListener: ResultCallback<Int>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The two view type ids only need to differ from each other; onCreateViewHolder and
     * onBindViewHolder branch on them.
     */
    private val viewTypeLoadMore = 2
    private val viewTypeItem = 1

    /**
     * Starts false, so the footer attaching does nothing until setLoadMoreEnabled(true) is called.
     */
    private var loadMoreEnabled = false
    /**
     * Read only while binding the footer: true shows the failure text, false shows the spinner.
     */
    private var loadFailed = false
    private var loadMoreListener: LoadMoreListener? = null

    override fun getItemCount(): Int {
        // The extra slot is the footer. An empty list still has a count of 1, so the footer row
        // alone is shown.
        return items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // With 10 items, positions 0 to 9 are items and position 10 is the footer.
        return if (position == items.size) {
            viewTypeLoadMore
        } else {
            viewTypeItem
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val viewType = getItemViewType(position)
        if (viewType == viewTypeLoadMore) {
            // cast the view holder, show progress
            val loadMoreHolder = holder as LoadMoreViewHolder
            // progress bar
            loadMoreHolder.itemView.findViewById<ProgressBar>(ViewIds.loadmore_progress).visibility =
                if (loadFailed) View.GONE else View.VISIBLE
            // loadFailMessage
            loadMoreHolder.itemView.findViewById<TextView>(ViewIds.loadmore_fail_text).visibility =
                if (loadFailed) View.VISIBLE else View.GONE
        } else if (viewType == viewTypeItem) {
            // The callback gets the position captured when the row was bound, which is used as an
            // index into items.
            holder.itemView.setOnClickListener {
                itemClickListener?.onResult(position)
            }

            val animeHolder = holder as AnimeViewHolder

            // Colors repeat down the list: with 4 colors, position 5 uses color 1.
            val colorIndex = position % ColorConfigs.colors.size
            // The color is the placeholder while the thumbnail loads, and Glide's fallback when
            // thumbnailUrl is null.
            GlideApp
                .with(AppContext.context)
                .load(items[position].thumbnailUrl)
                .placeholder(ColorConfigs.colors[colorIndex])
                .fallback(ColorConfigs.colors[colorIndex])
                .into(animeHolder.coverImage)

            // Only 69, 113 and 133 get special layouts. 69 renders url and description as HTML and
            // hides info. 113 and 133 bind the same three plain-text fields. Any other value shows
            // only the title.
            when (displayMode) {
                69 -> {
                    animeHolder.infoText.visibility = View.GONE
                    animeHolder.dateText.visibility = View.VISIBLE

                    animeHolder.titleText.setHtmlText(items[position].url)
                    animeHolder.dateText.setHtmlText(items[position].description)
                }
                113 -> {
                    animeHolder.titleText.text = items[position].url
                    animeHolder.infoText.visibility = View.VISIBLE
                    animeHolder.dateText.visibility = View.VISIBLE

                    animeHolder.infoText.text = items[position].label
                    animeHolder.dateText.text = items[position].description
                }
                133 -> {
                    animeHolder.titleText.text = items[position].url
                    animeHolder.infoText.visibility = View.VISIBLE
                    animeHolder.dateText.visibility = View.VISIBLE

                    animeHolder.infoText.text = items[position].label
                    animeHolder.dateText.text = items[position].description
                }
                else -> {
                    animeHolder.titleText.text = items[position].url
                    animeHolder.infoText.visibility = View.GONE
                    animeHolder.dateText.visibility = View.GONE
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The footer holder comes from the LoadMoreViewHolder factory, and every other type gets
        // the anime item layout.
        if (viewType == viewTypeLoadMore) {
            return LoadMoreViewHolder.factory.create(LayoutInflater.from(parent.context), parent)
        }

        val layout =
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_anime_list_item, parent, false)

        return AnimeViewHolder(layout)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Fires each time the footer view is attached, for example when scrolling back to the
        // bottom, but only while loadMoreEnabled is true.
        if (holder is LoadMoreViewHolder && loadMoreEnabled) {
            // load more
            loadMoreListener?.onLoadMore()
        }
    }

    fun setLoadMoreEnabled(enabled: Boolean) {
        this.loadMoreEnabled = enabled
    }

    fun isLoadMoreEnabled() = this.loadMoreEnabled

    fun setLoadFailed(failed: Boolean) {
        this.loadFailed = failed
    }

    fun getItemClickListener() = this.itemClickListener

    fun setLoadMoreListener(loadMoreListener: LoadMoreListener?) {
        this.loadMoreListener = loadMoreListener
    }

    private inner class AnimeViewHolder : RecyclerView.ViewHolder {
        val coverImage: ImageView
        val infoText: TextView
        val titleText: TextView
        val dateText: TextView

        /**
         * Views are looked up once per holder, so later binds reuse these references instead of
         * searching the view tree again.
         */
        constructor(view: View) : super(view) {
            coverImage = view.findViewById(R.id.imageView_animeList_cover) as ImageView
            infoText = view.findViewById(R.id.textView_animeList_info) as TextView
            titleText = view.findViewById(R.id.textView_animeList_title) as TextView
            dateText = view.findViewById(R.id.textView_animeList_date) as TextView
        }
    }
}
