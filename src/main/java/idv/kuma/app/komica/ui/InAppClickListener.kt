/*
 * Receives clicks on Firebase In-App Messaging messages and logs the action URL together with the
 * campaign metadata. It performs no navigation itself.
 */
package idv.kuma.app.komica.ui

import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener
import com.google.firebase.inappmessaging.model.Action
import com.google.firebase.inappmessaging.model.InAppMessage
import idv.kuma.app.komica.util.AppLog

class InAppClickListener : FirebaseInAppMessagingClickListener {

    companion object {
        private val TAG = InAppClickListener::class.java.simpleName
    }

    /**
     * The click is only logged under TAG, so nothing opens unless other code handles the action
     * URL.
     */
    override fun messageClicked(inAppMessage: InAppMessage, action: Action) {
        // Determine which URL the user clicked
        val url = action.actionUrl
        // Get general information about the campaign
        val metadata = inAppMessage.campaignMetadata
        AppLog.logDebug(TAG, "$url - $metadata")
    }
}
