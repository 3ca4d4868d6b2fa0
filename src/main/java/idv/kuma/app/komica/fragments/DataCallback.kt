/*
 * Callback contract for data loads, appends, failures and item media clicks.
 */
package idv.kuma.app.komica.fragments

interface DataCallback<T> {
  fun onLoaded(data: T)
  fun onAppended(data: T)
  fun onFailed()
  fun onImageClick(item: T)
  fun onVideoClick(item: T)
  fun onErrorMessageClick()
}
