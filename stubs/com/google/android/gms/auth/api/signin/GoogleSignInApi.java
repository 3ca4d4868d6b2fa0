// Stand-in for Google Sign-In's GoogleSignInApi (com.google.android.gms.auth.api.signin), reached as
// Auth.GoogleSignInApi: nobody is signed in, so every sign-in flow returns as cancelled.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    // GoogleSignInStatusCodes.SIGN_IN_CANCELLED
    private static final int SIGN_IN_CANCELLED = 12501;

    // Test hook: the account the next sign-in flows return; only a test sets it (null: nobody).
    private static GoogleSignInAccount testAccount;

    public static void signInForTest(GoogleSignInAccount account) {
        testAccount = account;
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (testAccount != null) {
            return new GoogleSignInResult(testAccount, Status.RESULT_SUCCESS);
        }
        return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
    }
}
