// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth) FirebaseAuth: nobody is
// signed in unless a test signs a user in with signInTestUser; signOut clears the user.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** TEST HOOK (not in the real SDK): signs this user in, as a finished sign-in flow would. */
    public static FirebaseUser signInTestUser(String uid, String displayName, String email, Uri photoUrl) {
        INSTANCE.currentUser = new FirebaseUser(uid, displayName, email, photoUrl);
        return INSTANCE.currentUser;
    }
}
