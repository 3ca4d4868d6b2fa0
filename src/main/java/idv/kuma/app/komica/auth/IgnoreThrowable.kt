/*
 * Acts as a (Throwable) -> Unit handler that drops every error it is given.
 */
package idv.kuma.app.komica.auth

internal object IgnoreThrowable : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        onError(throwable)
    }

    fun onError(throwable: Throwable) {
        // errors are ignored
    }
}
