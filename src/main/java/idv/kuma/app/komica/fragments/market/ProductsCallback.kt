/*
 * Receives the result of a product load: the PriceInfo list on success, or the exception.
 */
package idv.kuma.app.komica.fragments.market

import idv.kuma.app.komica.entities.PriceInfo

interface ProductsCallback {
    fun onSuccess(products: List<PriceInfo>)
    fun onFailure(exception: Exception)
}
