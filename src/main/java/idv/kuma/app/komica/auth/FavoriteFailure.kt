/*
 * Logs a failed favorites write from addFavorite at debug level, together with the exception.
 */
package idv.kuma.app.komica.auth

import com.google.android.gms.tasks.OnFailureListener
import idv.kuma.app.komica.util.AppLog

internal object FavoriteFailure : OnFailureListener {
    override fun onFailure(exception: Exception) {
        AppLog.logDebug(
            CloudSync.Companion.TAG,
            "Error adding document",
            exception
        )
    }
}
