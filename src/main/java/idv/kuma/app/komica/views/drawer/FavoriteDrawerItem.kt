package idv.kuma.app.komica.views.drawer

import android.view.View
import android.widget.ImageView
import com.meltara.library.twitterfavo.FavoCallback
import com.mikepenz.materialdrawer.model.BaseDescribeableDrawerItem
import com.mikepenz.materialdrawer.model.BaseViewHolder
import idv.kuma.app.komica.R

/**
 * A menu member in a drawer group (a sub item of the group's expandable item), with a heart that
 * shows whether the member is a favourite. Tapping the heart fills it and calls the callback's
 * onStart; a long press empties it and calls onStop. Tapping the row goes to the drawer's click
 * listener as usual.
 */
class FavoriteDrawerItem : BaseDescribeableDrawerItem<FavoriteDrawerItem, FavoriteDrawerItem.ViewHolder>() {

    private var favorite = false
    private var favoCallback: FavoCallback? = null

    fun withFavorite(favorite: Boolean) = apply { this.favorite = favorite }

    fun withFavoCallback(callback: FavoCallback?) = apply { favoCallback = callback }

    override val type: Int
        get() = R.layout.drawer_item_favorite

    override val layoutRes: Int
        get() = R.layout.drawer_item_favorite

    override fun getViewHolder(v: View) = ViewHolder(v)

    override fun bindView(holder: ViewHolder, payloads: MutableList<Any>) {
        super.bindView(holder, payloads)
        bindViewHelper(holder)
        showHeart(holder.heart)
        holder.heart.setOnClickListener {
            favorite = true
            showHeart(holder.heart)
            favoCallback?.onStart()
        }
        holder.heart.setOnLongClickListener {
            favorite = false
            showHeart(holder.heart)
            favoCallback?.onStop()
            true
        }
        onPostBindView(this, holder.itemView)
    }

    private fun showHeart(heart: ImageView) {
        heart.setImageResource(if (favorite) R.drawable.tw__action_heart_on_default else R.drawable.tw__action_heart_off_default)
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val heart: ImageView = view.findViewById(R.id.image_drawer_favorite)
    }
}
