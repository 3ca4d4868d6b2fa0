/*
 * Declares a callback with a single no-argument completion hook.
 */
package idv.kuma.app.komica.auth.callback

interface ActionCallback {
    fun onComplete()
}
