package idv.kuma.app.komica.auth

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot

internal object UserDocumentFetchSuccess : OnSuccessListener<DocumentSnapshot> {
        override fun onSuccess(documentSnapshot: DocumentSnapshot) {
            // A signed-in user without a document yet (a first sign-in) gets one made from the profile.
            if (documentSnapshot.data == null) CloudSync.instance.setUserProfile()
            documentSnapshot.data?.let {
            AccountManager.instance.userProfile.applyMap(it)
            AccountManager.instance.refreshFree()
            AccountManager.instance.refresh()
            AppConfigManager.instance.notifyMenuChanged()
        }
    }
}
