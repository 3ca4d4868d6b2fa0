/*
 * Ignores a successful push-token and devices update from updatePushToken.
 */
package idv.kuma.app.komica.auth

import com.google.android.gms.tasks.OnSuccessListener

internal object PushTokenSuccess : OnSuccessListener<Void> {
    override fun onSuccess(aVoid: Void?) {
        // nothing
    }
}
