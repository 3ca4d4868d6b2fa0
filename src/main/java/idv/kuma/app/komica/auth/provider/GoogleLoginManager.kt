/*
 * Runs Google sign-in for an activity and fills the shared AccountManager profile from the result.
 * The caller must call getOptions before init, because init builds the API client only from
 * options that are already cached. init then launches the sign-in activity. The host forwards the
 * outcome to onActivityResult, which reads the account. On success it posts the server auth code
 * to Google's token endpoint, stores the returned access token, saves the profile and reports to
 * the AuthCallback.
 */
package idv.kuma.app.komica.auth.provider

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.interfaces.StringRequestListener
import com.androidnetworking.error.ANError
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Scope
import com.google.firebase.auth.FirebaseAuth
import idv.kuma.app.komica.R
import idv.kuma.app.komica.auth.AccountManager
import idv.kuma.app.komica.auth.callback.AuthCallback
import idv.kuma.app.komica.entities.UserProfile
import idv.kuma.app.komica.util.AppLog
import org.json.JSONException
import org.json.JSONObject

/**
 * The sign-in options, API client and web client id are cached per instance, so calling getOptions
 * or init again reuses the first objects built.
 */
class GoogleLoginManager(val listener: AuthCallback) {

    private var signInOptions: GoogleSignInOptions? = null
    private var signInClient: GoogleApiClient? = null
    private var webClientId: String? = null

    /**
     * The options are built on the first call only, and later calls return the same object
     * whatever activity is passed. They ask for an ID token and a server auth code, both for the
     * default web client id, plus the email and the Drive appdata scope.
     */
    fun getOptions(activity: AppCompatActivity): GoogleSignInOptions? {
        if (signInOptions == null) {
            val gsoBuilder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            gsoBuilder.requestIdToken(activity.getString(R.string.default_web_client_id))
            gsoBuilder.requestEmail()
            gsoBuilder.requestScopes(Scope("https://www.googleapis.com/auth/drive.appdata"))
            gsoBuilder.requestServerAuthCode(activity.getString(R.string.default_web_client_id), false)
            signInOptions = gsoBuilder.build()
        }
        return signInOptions
    }

    /**
     * If getOptions has not run, options is null and signInClient stays null, yet startSignIn is
     * still called with it.
     */
    fun init(activity: AppCompatActivity) {
        webClientId = activity.getString(R.string.default_web_client_id)
        val options = signInOptions
        signInClient = signInClient ?: if (options != null) {
            val builder = GoogleApiClient.Builder(activity)
            // enableAutoManage ties the client's connect and disconnect to the activity's
            // lifecycle and routes connection failures to googleApiFailedListener.
            builder.enableAutoManage(activity, googleApiFailedListener)
            builder.addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, options)
            builder.build()
        } else {
            null
        }
        startSignIn(activity)
    }

    private fun startSignIn(activity: AppCompatActivity) {
        // 9 is the request code of the Google sign-in result
        ActivityCompat.startActivityForResult(activity,
                com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(signInClient),
                9, null)
    }

    /**
     * requestCode and resultCode are not checked, so the result is taken from data alone.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data)
        handleSignInResult(result)
    }

    /**
     * Both branches write into the single shared profile object rather than a copy.
     */
    private fun handleSignInResult(result: GoogleSignInResult?) {
        if (result != null && result.isSuccess) {
            val acct = result.signInAccount
            val profile = AccountManager.instance.userProfile

            // The server auth code is kept in profile.version, and fetchAccessToken later reads it
            // back from that field.
            profile.name = acct!!.displayName
            profile.email = acct.email
            profile.image = acct.photoUrl?.toString()
            profile.lastDevice = acct.id
            profile.idToken = acct.idToken
            profile.version = acct.serverAuthCode
            profile.provider = "Google"
            fetchAccessToken(profile)
        } else {
            val auth = FirebaseAuth.getInstance()
            val user = auth.currentUser
            val profile = AccountManager.instance.userProfile

            profile.name = if (user == null) null else user.displayName
            profile.email = if (user == null) null else user.email
            profile.image = user?.photoUrl?.toString()
        }
    }

    /**
     * The body of the form POST carries the server auth code from profile.version and the web
     * client id set in init. It uses the authorization_code grant type.
     */
    private fun fetchAccessToken(profile: UserProfile) {
        val anRequest = AndroidNetworking.post("https://www.googleapis.com/oauth2/v4/token")
        anRequest.addHeaders("Content-Type", "application/x-www-form-urlencoded")
        anRequest.addBodyParameter("code", profile.version)
        anRequest.addBodyParameter("client_id", webClientId)
        anRequest.addBodyParameter("client_secret", "YOUR_CLIENT_SECRET")
        anRequest.addBodyParameter("redirect_uri", "")
        anRequest.addBodyParameter("grant_type", "authorization_code")
        anRequest.build().getAsString(object : StringRequestListener {
            override fun onResponse(response: String) {
                try {
                    val responseObject = JSONObject(response)
                    // The same access token is stored as both accessToken and fcmToken.
                    profile.accessToken = responseObject.getString("access_token")
                    profile.fcmToken = profile.accessToken
                } catch (e: JSONException) {
                    e.printStackTrace()
                } finally {
                    // Because these run in finally, the profile is saved and onSuccess fires even
                    // when the response is not JSON or lacks access_token. In that case the token
                    // fields keep their earlier values.
                    AccountManager.instance.saveUserProfile()
                    listener.onSuccess()
                }
            }

            // On a network error a warning is logged and the listener told; the profile is not
            // saved.
            override fun onError(anError: ANError) {
                AppLog.logWarning(TAG, anError.getErrorDetail())
                listener.onError()
            }
        })
    }

    /**
     * Connection failures are only logged, at debug level, when they carry a message. The sign-in
     * flow is not stopped or reported to the listener.
     */
    protected object googleApiFailedListener : GoogleApiClient.OnConnectionFailedListener {
        override fun onConnectionFailed(connectionResult: ConnectionResult) {
            val msg = connectionResult.errorMessage
            if (msg != null) {
                AppLog.logDebug(TAG, "fail: $msg")
            }
        }
    }

    companion object {
        val TAG: String = GoogleLoginManager::class.java.simpleName
    }

}
