// Stand-in for Firebase In-App Messaging (com.google.firebase:firebase-inappmessaging-display)
// FirebaseInAppMessagingClickListener: told when the user clicks an in-app message's action.
package com.google.firebase.inappmessaging;

import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;

public interface FirebaseInAppMessagingClickListener {
    void messageClicked(InAppMessage inAppMessage, Action action);
}
