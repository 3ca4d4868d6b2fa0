/*
 * Gives a RecyclerView a view holder for the item_loadmore row, built through a companion named
 * factory.
 */
package idv.kuma.app.komica.loadmore

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import idv.kuma.app.komica.R

class LoadMoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object factory {
        /**
         * Called as LoadMoreViewHolder.create or LoadMoreViewHolder.factory.create.
         */
        fun create(inflater: LayoutInflater, parent: ViewGroup): LoadMoreViewHolder {
            // Passing parent with attachToRoot false gives the row the parent's layout params
            // while RecyclerView still attaches the view itself.
            val view = inflater.inflate(R.layout.item_loadmore, parent, false)
            return LoadMoreViewHolder(view)
        }
    }
}
