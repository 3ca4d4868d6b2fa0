/*
 * Logs at debug level that addFavorite's write of the updated favorites list succeeded.
 */
package idv.kuma.app.komica.auth

import com.google.android.gms.tasks.OnSuccessListener
import idv.kuma.app.komica.util.AppLog

internal object FavoriteSuccess : OnSuccessListener<Void> {
    override fun onSuccess(aVoid: Void?) {
        AppLog.logDebug(
            CloudSync.Companion.TAG,
            "DocumentSnapshot added with ID"
        )
    }
}
