/*
 * Lists priced products as RecyclerView rows and turns a tap into either a points purchase
 * reported through PurchaseListener or a one-time free-trial claim. Every count and bind reads
 * AccountManager.instance.userProfile. Its page7daysAccessList entry at freeTrialIndex decides
 * whether a free-trial row exists, and that entry is set to 2 once the trial is claimed. Price
 * rows take the time from the device clock when the user is logged in and from NetworkTime
 * otherwise, and use that time both to style the offer badge and to price the purchase dialog.
 * Because holders are recycled, each bind path resets the views the other path changes.
 */
package idv.kuma.app.komica.fragments.market

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import idv.kuma.app.komica.R
import idv.kuma.app.komica.ViewIds
import idv.kuma.app.komica.activities.KomicaHomeActivity
import idv.kuma.app.komica.auth.AccountManager
import idv.kuma.app.komica.auth.NetworkTime
import idv.kuma.app.komica.entities.PriceInfo
import idv.kuma.app.komica.views.SpecialBadgeDrawable

/**
 * Shows one row per item. While page7daysAccessList[freeTrialIndex] is 1, it adds one trailing free-trial
 * row. A freeTrialIndex of -1 turns that row off.
 */
class DonateAdapter(
        var items: List<PriceInfo>,
        var listener: PurchaseListener?,
        val freeTrialIndex: Int
) : RecyclerView.Adapter<DonateAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Counts the free-trial row only while the profile entry equals exactly 1: with 4 items and an
     * entry of 1 this returns 5, and after the entry becomes 2 it returns 4.
     */
    override fun getItemCount(): Int {
        val profile = AccountManager.instance.userProfile
        val freeTrialActive = if (freeTrialIndex != -1) {
            profile.page7daysAccessList[freeTrialIndex] == 1L
        } else {
            false
        }
        return items.size + (if (freeTrialActive) 1 else 0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_donate_iab, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // When present, the free-trial row is always the last position, so with 4 items it sits at
        // position 4; if the entry is not 1, the last position is an ordinary item and falls
        // through to the price path below.
        if (freeTrialIndex != -1 && position == itemCount - 1) {
            val profile = AccountManager.instance.userProfile
            val freeTrialActive = if (freeTrialIndex != -1) {
                profile.page7daysAccessList[freeTrialIndex] == 1L
            } else {
                false
            }
            if (freeTrialActive) {
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textDonateListItem).text =
                        holder.itemView.context.getString(R.string.message_anime_free_trial)

                // The price text is hidden here because a recycled price row leaves it visible.
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.textDonateCashListItem).visibility =
                        View.INVISIBLE

                val specialBadge = SpecialBadgeDrawable.BadgeDrawableBuilder().also {
                    it.setShape(SpecialBadgeDrawable.SHAPE_ROUNDED_RECT)
                    it.setColor(ContextCompat.getColor(holder.itemView.context, R.color.md_amber_500))
                    it.setCornerRadius(50f)
                    it.setText(holder.itemView.context.getString(R.string.message_anime_free_trial_only_once))
                }.build()

                holder.itemView.findViewById<ImageView>(ViewIds.imageDonateListItemSpecialBadge)
                        .setImageDrawable(specialBadge)
                holder.itemView.findViewById<ImageView>(ViewIds.imageDonateListItemSpecialBadge).visibility =
                        View.VISIBLE
                holder.itemView.findViewById<AppCompatImageView>(ViewIds.imageDonateListItem).visibility =
                        View.VISIBLE

                holder.itemView.setOnClickListener {
                    MaterialDialog(holder.itemView.context).apply {
                        title(R.string.message_anime_free_trial)
                        message(R.string.message_anime_free_trial_only_once)
                        positiveButton(R.string.message_anime_free_trial_get)
                        positiveButton {
                            dismiss()
                            val accessList = AccountManager.instance.userProfile.page7daysAccessList
                            // Marking the trial as used before renewSubscription runs means
                            // getItemCount no longer counts the row when notifyDataSetChanged
                            // fires in the callback.
                            accessList[freeTrialIndex] = 2L
                            val freeTrialDays = 7
                            // The callback shows a toast, opens the anime access dialog through
                            // the hosting activity and redraws the list; the cast requires the
                            // row's context to be a KomicaHomeActivity.
                            AccountManager.instance.renewSubscription(freeTrialDays) {
                                Toast.makeText(context, R.string.message_anime_free_trial_get_message, Toast.LENGTH_SHORT).show()
                                (holder.itemView.context as KomicaHomeActivity).showAnimeAccessDialog()
                                notifyDataSetChanged()
                            }
                        }
                        negativeButton(R.string.cancel)
                        show()
                    }
                }
                // Returning here keeps the price-row code below from overwriting the free-trial
                // row.
                return
            }
        }

        // Ids 1..4 index points_remove_ads and ids 11..14 index points_anime_product by offset, so
        // id 3 and id 13 both read index 2; any other id gets empty text.
        holder.itemView.findViewById<AppCompatTextView>(ViewIds.textDonateListItem).text =
                when (items[position].itemId) {
                    in 1..4 -> holder.itemView.resources.getStringArray(R.array.points_remove_ads)[items[position].itemId - 1]
                    in 11..14 -> holder.itemView.resources.getStringArray(R.array.points_anime_product)[items[position].itemId - 11]
                    else -> ""
                }

        // Hiding the icon and showing the price again undoes what the free-trial branch sets on a
        // recycled holder.
        holder.itemView.findViewById<AppCompatImageView>(ViewIds.imageDonateListItem).visibility =
                View.GONE

        holder.itemView.findViewById<AppCompatTextView>(ViewIds.textDonateCashListItem).text = holder.itemView.context.getString(
                R.string.product_points, items[position].cost)

        // The special price is filled in here but stays hidden unless showLimitedOffer makes it
        // visible.
        holder.itemView.findViewById<AppCompatTextView>(ViewIds.textDonateCashSpecialListItem).text = holder.itemView.context.getString(
                R.string.product_points, items[position].specialCost)
        holder.itemView.findViewById<AppCompatTextView>(ViewIds.textDonateCashListItem).visibility =
                View.VISIBLE
        applyPriceStyle(holder, items[position])
        holder.itemView.setOnClickListener { startPurchase(holder, items[position]) }
    }

    /**
     * Only a cost above specialCost needs the offer check: cost 300 with specialCost 200 goes on
     * to the time check, while equal or lower cost resets the row at once. When the user is not
     * logged in, the style is applied later from the NetworkTime callback.
     */
    fun applyPriceStyle(holder: ViewHolder, item: PriceInfo) {
        if (item.cost > item.specialCost) {
            if (AccountManager.instance.isLoggedIn) {
                applyPriceStyleAt(holder, item, System.currentTimeMillis())
            } else {
                NetworkTime.instance.requestTime(
                        onTime = {
                            applyPriceStyleAt(holder, item, it)
                        },
                        onError = SpecialOfferErrorHandler
                )
            }
        } else {
            resetPriceStyle(holder)
        }
    }

    fun applyPriceStyleAt(holder: ViewHolder, item: PriceInfo, at: Long) {
        if (item.isSpecialActive(at)) {
            resetPriceStyle(holder)
        } else {
            showLimitedOffer(holder)
        }
    }

    /**
     * Strikes through the regular price at 10sp, shows the special price at 18sp and adds an
     * accent-colored badge; resetPriceStyle undoes each of these.
     */
    fun showLimitedOffer(holder: ViewHolder) {
        val specialBadge = SpecialBadgeDrawable.BadgeDrawableBuilder().also {
            it.setShape(SpecialBadgeDrawable.SHAPE_ROUNDED_RECT)
            it.setColor(ContextCompat.getColor(holder.itemView.context, R.color.colorAccent))
            it.setCornerRadius(50f)
            it.setText(holder.itemView.context.getString(R.string.donate_limit_offer))
        }.build()
        holder.itemView.findViewById<ImageView>(ViewIds.imageDonateListItemSpecialBadge)
                .setImageDrawable(specialBadge)
        holder.itemView.findViewById<ImageView>(ViewIds.imageDonateListItemSpecialBadge).visibility =
                View.VISIBLE
        holder.itemView.findViewById<AppCompatTextView>(ViewIds.textDonateCashListItem).setPaintFlags(
                Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
        holder.itemView.findViewById<AppCompatTextView>(ViewIds.textDonateCashListItem).textSize = 10f
        holder.itemView.findViewById<AppCompatTextView>(ViewIds.textDonateCashSpecialListItem).textSize = 18f
        holder.itemView.findViewById<AppCompatTextView>(ViewIds.textDonateCashSpecialListItem).visibility =
                View.VISIBLE
    }

    /**
     * Takes the device clock when logged in and network time otherwise; if the network request
     * fails, PurchaseErrorHandler drops the error and no dialog appears.
     */
    fun startPurchase(holder: ViewHolder, item: PriceInfo) {
        if (AccountManager.instance.isLoggedIn) {
            showPurchaseDialog(holder, item, System.currentTimeMillis())
        } else {
            NetworkTime.instance.requestTime(
                    onTime = {
                        showPurchaseDialog(holder, item, it)
                    },
                    onError = PurchaseErrorHandler
            )
        }
    }

    fun showPurchaseDialog(holder: ViewHolder, item: PriceInfo, at: Long) {
        // A balance equal to the price is enough: 300 points buy a 300-point item, 299 do not, and
        // then only the shortage message is shown.
        if (AccountManager.instance.userProfile.points < item.priceFor(at)) {
            MaterialDialog(holder.itemView.context).apply {
                message(R.string.points_not_enough)
                show()
            }
            return
        }
        MaterialDialog(holder.itemView.context).apply {
            val itemText = when (item.itemId) {
                in 1..4 -> context.resources.getStringArray(R.array.points_remove_ads)[item.itemId - 1]
                in 11..14 -> context.resources.getStringArray(R.array.points_anime_product)[item.itemId - 11]
                else -> ""
            }
            title(text = itemText)
            // The dialog shows the price for the same time used in the balance check, and that
            // time also sets the amount passed to onPointsSpent.
            message(text = context.getString(R.string.product_points, item.priceFor(at)))
            positiveButton(R.string.points_buy)
            // Sends the negated price first and the point type second. For example, price 300
            // for item 12 gives onPointsSpent(-300, 102, 12). Nothing is sent when listener is
            // null.
            positiveButton {
                dismiss()
                // point type: 101 for ad removal, 102 for anime products
                listener?.onPointsSpent(-item.priceFor(at),
                        when (item.itemId) {
                            in 1..4 -> 101
                            in 11..14 -> 102
                            else -> -1
                        }, item.itemId)
            }
            negativeButton(R.string.cancel)
            show()
        }
    }

    fun resetPriceStyle(holder: ViewHolder) {
        holder.itemView.findViewById<ImageView>(ViewIds.imageDonateListItemSpecialBadge).visibility =
                View.GONE
        // Setting the paint flags to anti-alias alone clears the strike-through, and the regular
        // price returns to 14sp.
        holder.itemView.findViewById<AppCompatTextView>(ViewIds.textDonateCashListItem).setPaintFlags(
                Paint.ANTI_ALIAS_FLAG)
        holder.itemView.findViewById<AppCompatTextView>(ViewIds.textDonateCashListItem).textSize = 14f
        holder.itemView.findViewById<AppCompatTextView>(ViewIds.textDonateCashSpecialListItem).visibility =
                View.GONE
    }

    /**
     * Passed as onError to NetworkTime.requestTime; the empty body discards the Throwable, so a
     * failed time request ends the purchase flow with no message.
     */
    object PurchaseErrorHandler : Function1<Throwable, Unit> {
        override fun invoke(error: Throwable) = ignoreError(error)
        private fun ignoreError(e: Throwable) {
        }
    }

    /**
     * Works like PurchaseErrorHandler but for price styling, so on failure the row keeps whatever
     * price style it already had.
     */
    object SpecialOfferErrorHandler : Function1<Throwable, Unit> {
        override fun invoke(error: Throwable) = ignoreError(error)
        private fun ignoreError(e: Throwable) {
        }
    }
}
