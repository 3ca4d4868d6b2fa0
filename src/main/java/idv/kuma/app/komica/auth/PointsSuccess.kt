/*
 * Ignores a successful points update from updatePoints, with no log and no state change.
 */
package idv.kuma.app.komica.auth

import com.google.android.gms.tasks.OnSuccessListener

/**
 * Update points
 */
internal object PointsSuccess : OnSuccessListener<Void> {
    override fun onSuccess(aVoid: Void?) {
        // nothing
    }
}
