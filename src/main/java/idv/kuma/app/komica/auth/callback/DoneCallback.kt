package idv.kuma.app.komica.auth.callback

/**
 * Called once when a task (sign-out) has finished.
 */
interface DoneCallback {
    fun onFinished()
}
