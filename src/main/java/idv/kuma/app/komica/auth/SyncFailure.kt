/*
 * Logs at error level, without the exception, that uploadFavoritesSync failed to write.
 */
package idv.kuma.app.komica.auth

import com.google.android.gms.tasks.OnFailureListener
import idv.kuma.app.komica.util.AppLog

internal object SyncFailure : OnFailureListener {
    override fun onFailure(exception: Exception) {
        AppLog.logError(CloudSync.Companion.TAG, "upload subscribe sync failed.")
    }
}
