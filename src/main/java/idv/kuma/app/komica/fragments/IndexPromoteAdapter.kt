/*
 * Feeds a grid-style list with an optional header, then menu members padded with invisible cells
 * up to a multiple of three, then the account's favorites. getItemViewType maps each position to a
 * view type. onBindViewHolder repeats that mapping to take a member from either the members list
 * or the favorites JSON. Favorites are read from AccountManager on every count and bind, so the
 * item count follows the stored favorites without a separate field. Taps forward the bound member,
 * possibly null, to clickListener.
 */
package idv.kuma.app.komica.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import idv.kuma.app.komica.KomicaActivity
import idv.kuma.app.komica.R
import idv.kuma.app.komica.ViewIds
import idv.kuma.app.komica.analytics.ColorConfigs
import idv.kuma.app.komica.auth.AccountManager
import idv.kuma.app.komica.entities.KomicaMenuMember
import idv.kuma.app.komica.entities.KomicaMenuMemberJson
import idv.kuma.app.komica.util.ConstantsHolder
import idv.kuma.app.komica.views.TopCropImageView

import org.json.JSONException

class IndexPromoteAdapter(
  val headerView: View?,
  var members: List<KomicaMenuMember>,
  private val accountIndex: Int,
  activity: KomicaActivity,
) :
  RecyclerView.Adapter<IndexPromoteAdapter.PromoteViewHolder>() {

  private val headerType = 0
  private val emptyType = -1
  private val itemType = 1

  var clickListener: OnPromoteClickListener? = null

  /**
   * Read on each access, so getItemCount reflects favorites added or removed since the last call.
   */
  private val favoriteCount: Int
    get() = AccountManager.instance.getFavorites(accountIndex).length()

  val headerCount: Int
    get() = if (headerView == null) 0 else 1

  // Member slots padded up to a multiple of three
  val memberRowCount: Int
    get() = (if (members.isNotEmpty())
      (if (members.size % 3 == 0) members.size / 3 else (members.size / 3) + 1)
    else 0) * 3

  /**
   * With a header, 4 members and 2 favorites this gives 1 + 6 + 2 = 9 positions, because 4 members
   * round up to 2 rows of three slots.
   */
  override fun getItemCount() = headerCount + memberRowCount + favoriteCount

  /**
   * Continuing that example: position 0 is the header and 1 to 4 are members. Positions 5 and 6
   * lie outside the member range and below 7, so they are empty. Positions 7 onward are favorites.
   */
  override fun getItemViewType(position: Int): Int {
    return if (position < headerCount) {
      headerType
    } else if (position !in headerCount until headerCount + members.size) {
      // Padding slots stay empty, favorites follow after them
      if (position in (memberRowCount + headerCount)..itemCount)
        itemType
      else
        emptyType

    } else {
      itemType
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PromoteViewHolder {
    val view = LayoutInflater.from(parent.context)
      .inflate(R.layout.adapter_index_promote, parent, false)

    val outView = when (viewType) {
      emptyType -> {
        view.visibility = View.INVISIBLE
        view
      }

      // headerType is only returned when headerView is non-null, so the later non-null assertion
      // holds; the inflated view is unused in this branch.
      headerType -> headerView
      else -> view
    }

    return PromoteViewHolder(outView!!)
  }

  override fun onBindViewHolder(holder: PromoteViewHolder, position: Int) {
    // Header and padding cells carry no data, so nothing is bound.
    if (getItemViewType(position) == emptyType || getItemViewType(position) == headerType) {
      return
    }

    val member = when (getItemViewType(position)) {
      itemType -> {
        // The favorite index skips the padding: position 7, with one header and 6 member slots,
        // maps to favorite 0.
        if (position >= headerCount + members.size) {
          getFavoriteMember(position - memberRowCount - headerCount)
        } else {
          members[position - headerCount]
        }
      }
      else -> return
    }
    val promoteImageView =
      holder.view.findViewById<TopCropImageView>(ViewIds.image_index_adapter_promote_preview)!!
    promoteImageView.visibility = View.VISIBLE

    // Backgrounds cycle by position through ColorConfigs.previewImages, so neighbouring cells get
    // different images.
    val bg =
      ColorConfigs.previewImages[position % ColorConfigs.previewImages.size]
    val imageView =
      holder.view.findViewById<TopCropImageView>(ViewIds.image_index_adapter_promote_preview)!!
    imageView.setImageResource(bg)

    val textView = holder.view.findViewById<TextView>(ViewIds.text_index_adapter_promote)!!
    textView.text = member?.title

    val gifImageView =
      holder.view.findViewById<TopCropImageView>(R.id.image_index_adapter_promote_gif)!!
    gifImageView.visibility = View.GONE

    holder.itemView.setOnClickListener {
      clickListener?.onPromoteClick(member)
    }
  }


  override fun onViewRecycled(holder: PromoteViewHolder) {
    super.onViewRecycled(holder)
  }

  /**
   * Takes the pos-th key of the favorites JSON object and converts its value; an out-of-range
   * index or malformed entry returns null after printing the stack trace.
   */
  private fun getFavoriteMember(pos: Int): KomicaMenuMember? {
    return try {
      val key = AccountManager.instance.getFavorites(accountIndex).names().getString(pos)
      KomicaMenuMemberJson.CONVERTER.fromJson(
        AccountManager.instance.getFavorites(accountIndex).getJSONObject(key)
      )

    } catch (jserr: JSONException) {
      jserr.printStackTrace()

      null
    }

  }

  class PromoteViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    init {
      ConstantsHolder()
    }
  }
}
