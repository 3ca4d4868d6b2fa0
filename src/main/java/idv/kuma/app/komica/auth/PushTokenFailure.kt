/*
 * Ignores a failed push-token and devices update; nothing is logged or retried.
 */
package idv.kuma.app.komica.auth

import com.google.android.gms.tasks.OnFailureListener

internal object PushTokenFailure : OnFailureListener {
    override fun onFailure(exception: Exception) {
        // nothing
    }
}
