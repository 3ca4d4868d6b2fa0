/*
 * Error callback that discards every Throwable it receives and does nothing else.
 */
package idv.kuma.app.komica.fragments.market

object IgnoreErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // Ignore
    }
}
