/*
 * Callback that a list fires when it needs the next page.
 */
package idv.kuma.app.komica.loadmore

interface LoadMoreListener {
    fun onLoadMore()
}
