/*
 * Receives store events; DonateAdapter calls onPointsSpent when a points purchase is confirmed.
 */
package idv.kuma.app.komica.fragments.market

interface PurchaseListener {
    fun onItemResult(purchaseType: Int, skuIndex: Int, sku: String)
    fun onPointsSpent(points: Int, pointType: Int, itemId: Int)
    fun onRefresh()
}
