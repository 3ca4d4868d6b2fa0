// Stand-in for FirebaseUI Auth (com.firebaseui:firebase-ui-auth) AuthUI: the sign-in intent it
// builds opens KickoffActivity, which returns as cancelled (nobody can sign in here).
package com.firebase.ui.auth;

import android.app.ActivityThread;
import android.content.Intent;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import java.util.List;

/**
 * Keeps one shared instance whose builders drop every provider, logo and permission setting,
 * unlike FirebaseUI, which carries them to its sign-in screen as flow parameters.
 */
public class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static final class IdpConfig {
        private IdpConfig() {
        }

        public static class Builder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }

        public static final class FacebookBuilder extends Builder {
            public FacebookBuilder setPermissions(List<String> permissions) {
                return this;
            }
        }

        public static final class GoogleBuilder extends Builder {
            public GoogleBuilder setSignInOptions(GoogleSignInOptions options) {
                return this;
            }
        }

        public static final class TwitterBuilder extends Builder {
        }
    }

    public final class SignInIntentBuilder {
        private SignInIntentBuilder() {
        }

        public SignInIntentBuilder setLogo(int logo) {
            return this;
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            return this;
        }

        public Intent build() {
            // The app's context, as FirebaseUI takes it from the default FirebaseApp.
            return new Intent(ActivityThread.currentApplication(), KickoffActivity.class);
        }
    }
}
