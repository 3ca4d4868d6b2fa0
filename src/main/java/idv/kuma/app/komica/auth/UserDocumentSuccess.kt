/*
 * Logs the fetched user document, then merges its fields into the local profile through applyMap.
 * A missing document has null data, so the profile stays unchanged and nothing is created.
 */
package idv.kuma.app.komica.auth

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import idv.kuma.app.komica.util.AppLog

internal object UserDocumentSuccess : OnSuccessListener<DocumentSnapshot> {
    override fun onSuccess(documentSnapshot: DocumentSnapshot) {
        AppLog.logDebug(CloudSync.Companion.TAG, "DocumentSnapshot get with ID: $documentSnapshot")
        documentSnapshot.data?.let {
            AccountManager.instance.userProfile.applyMap(it)
        }
    }
}
