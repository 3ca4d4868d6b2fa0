package idv.kuma.app.komica.fragments.market

object IgnoreErrorHandlerB : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        // Ignore
    }
}
