package idv.kuma.app.komica.fragments.market

object IgnoreErrorHandler : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        // Ignore
    }
}
