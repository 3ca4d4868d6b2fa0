package idv.kuma.app.komica.fragments.market

/**
 * DonateAdapter calls onPointsSpent only after the user confirms a purchase dialog.
 */
interface PurchaseListener {
    fun onItemResult(requestCode: Int, resultCode: Int, sku: String)
    fun onPointsSpent(count: Int, points: Int, itemId: Int)
    fun onRefresh()
}
