// Stand-in for the social-login helper FacebookLoginHelper (social.auth.login.helper), which wraps the
// Facebook login SDK: nobody signs in, so a login result reports onCancel() to the callback unless a
// test's own call signed a user in.
package social.auth.login.helper

import android.content.Intent
import idv.kuma.app.komica.auth.callback.AuthCallback

class FacebookLoginHelper(private val callback: AuthCallback) {

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (signedInForTest) callback.onSuccess() else callback.onCancel()
    }

    // There is no signed-in Facebook user whose profile could be read.
    fun fetchProfile() {
    }

    companion object {
        val permissions: List<String> = listOf("email", "public_profile")

        // Test hook: only a test sets this; login results then report onSuccess().
        var signedInForTest = false
    }
}
