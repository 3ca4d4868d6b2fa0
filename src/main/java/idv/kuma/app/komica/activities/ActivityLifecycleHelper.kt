/*
 * Ties an owner to sign-in. The auth listener is registered in init, so it is in place before
 * start() begins sign-in. stop() signs out and then calls onReady. Of the three auth outcomes,
 * only a cancel is passed on, as onRefresh; success and error are ignored.
 */
package idv.kuma.app.komica.activities

import idv.kuma.app.komica.auth.AuthLauncher
import idv.kuma.app.komica.auth.callback.AuthCallback

class ActivityLifecycleHelper(private val controller: AuthLauncher, val callback: ActivityCallback) {

    private val listener: AuthCallback = object : AuthCallback {
        override fun onSuccess() {}

        override fun onCancel() {
            callback.onRefresh()
        }

        override fun onError() {}
    }

    init {
        controller.setListener(listener)
    }

    fun start() {
        controller.startSignIn()
    }

    fun stop() {
        controller.signOut()
        callback.onReady()
    }
}
