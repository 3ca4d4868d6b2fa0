/*
 * Declares the two notifications ActivityLifecycleHelper sends to its owner.
 */
package idv.kuma.app.komica.activities

interface ActivityCallback {
    fun onReady()
    fun onRefresh()
}
