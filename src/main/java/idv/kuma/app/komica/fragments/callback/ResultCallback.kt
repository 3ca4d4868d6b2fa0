/*
 * Generic single-method callback that delivers one result of type T.
 */
package idv.kuma.app.komica.fragments.callback

interface ResultCallback<T> {
    /**
     * Receives the finished result; T may be nullable if the caller chooses.
     */
    fun onResult(result: T)
}
