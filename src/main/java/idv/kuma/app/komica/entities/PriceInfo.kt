/*
 * Holds an item's regular and special cost, mapped to Firestore fields, and picks the applicable
 * cost by comparing a millisecond time with the special-cost expiry.
 */
package idv.kuma.app.komica.entities

import com.google.firebase.firestore.PropertyName
import java.util.Date

class PriceInfo(
    @JvmField
    @PropertyName("id")
    var itemId: Int = 0,

    @JvmField
    @PropertyName("cost")
    var cost: Int = 0,

    @JvmField
    @PropertyName("special_cost")
    var specialCost: Int = 0,

    @JvmField
    @PropertyName("special_cost_expired")
    var specialCostExpired: Date = Date(),

    label: String = ""
) {

    /**
     * A time equal to the expiry still yields specialCost.
     */
    fun priceFor(currentTime: Long) = if (currentTime > specialCostExpired.time){
        cost
    }else specialCost

    fun isSpecialActive(currentTime: Long) = currentTime > specialCostExpired.time

}
