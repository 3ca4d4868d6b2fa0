/*
 * Singleton that runs sign-in through the FirebaseUI provider picker and then hands the result to
 * the Facebook, Twitter or Google helper for the provider the user chose. signIn launches the
 * picker. The host activity must forward results to onActivityResult, which routes them by
 * provider and then asks CloudSync to fetch user data. After a successful sign-in, the Firebase
 * user's id, name, photo and email are copied into the AccountManager profile and saved. The
 * helpers call back into this object, which passes cancels on to the login listeners; signOut
 * notifies the logout listeners.
 */
package idv.kuma.app.komica.auth

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse
import com.google.firebase.auth.FirebaseAuth
import idv.kuma.app.komica.R
import idv.kuma.app.komica.auth.callback.AuthCallback
import idv.kuma.app.komica.auth.callback.DoneCallback
import idv.kuma.app.komica.auth.provider.GoogleLoginManager
import idv.kuma.app.komica.auth.provider.LoginProvider
import idv.kuma.app.komica.util.AppLog
import social.auth.login.helper.FacebookLoginHelper
import social.auth.login.helper.TwitterLoginHelper

class AuthManager private constructor() : AuthCallback {
	private var providers: MutableList<AuthUI.IdpConfig>? = null
	/**
	 * Chooses the branch taken in onActivityResult. It stays FIREBASE until a successful picker
	 * result switches it to the matched helper.
	 */
	private var provider: LoginProvider = LoginProvider.FIREBASE
	/**
	 * Used both to launch the picker and to filter results, so only results carrying 9 are
	 * handled.
	 */
	private val requestCode = 9
	private var googleHelper: GoogleLoginManager?
	private var facebookHelper: FacebookLoginHelper?
	private var twitterHelper: TwitterLoginHelper?
	private val loginListeners: MutableList<AuthCallback>?
	private val logoutListeners: MutableList<DoneCallback>
	init {
		googleHelper = GoogleLoginManager(this)
		facebookHelper = FacebookLoginHelper(this)
		twitterHelper = TwitterLoginHelper(this)
		loginListeners = ArrayList()
		logoutListeners = ArrayList()
		FirebaseAuth.getInstance()
	}
	private object Accessor {
		/**
		 * Created once, on the first access of instance.
		 */
		internal var instance = AuthManager()
	}
	fun signIn(activity: Activity) {
		// Built only on the first call. The Google options come from that first activity, which
		// must be an AppCompatActivity, and getOptions must return non-null or the !! throws.
		if (providers == null) {
			providers = ArrayList()
			providers!!.add(AuthUI.IdpConfig.FacebookBuilder().setPermissions(FacebookLoginHelper.permissions).build())
			providers!!.add(AuthUI.IdpConfig.GoogleBuilder().setSignInOptions(googleHelper?.getOptions(activity as AppCompatActivity)!!).build())
			providers!!.add(AuthUI.IdpConfig.TwitterBuilder().build())
		}
		// Reset on every call so that the picker's result goes to handleSignInResult first.
		provider = LoginProvider.FIREBASE

		// Create and launch sign-in intent
		activity.startActivityForResult(
			AuthUI.getInstance().createSignInIntentBuilder().setLogo(R.drawable.komica_icon)
				.setAvailableProviders(providers!!)
				.build(),
			requestCode)
	}
	fun isSignedIn() : Boolean {
		val auth = FirebaseAuth.getInstance()
		return auth.currentUser != null
	}
	fun signOut() {
		val auth = FirebaseAuth.getInstance()
		// Logout listeners run only when a user was signed in; otherwise nothing happens.
		if (auth.currentUser != null) {
			FirebaseAuth.getInstance().signOut()
			for (doneCallback in logoutListeners)
				doneCallback.onFinished()
		}
	}
	override fun onSuccess() {

	}

	/**
	 * The helpers are built with this object as their callback, so their cancels arrive here and
	 * every login listener gets onCancel.
	 */
	override fun onCancel() {
		notifyListeners()
	}

	override fun onError() {

	}
	fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
		when (provider) {
			LoginProvider.FIREBASE -> handleSignInResult(activity, requestCode, resultCode, data)

			LoginProvider.FACEBOOK ->
				facebookHelper?.onActivityResult(requestCode, resultCode, data)

			LoginProvider.TWITTER ->
				twitterHelper?.onActivityResult(requestCode, resultCode, data)

			LoginProvider.GOOGLE -> {
				if (requestCode == this.requestCode) {
					googleHelper?.onActivityResult(requestCode, resultCode, data)
				}
			}

			else -> {
			}
		}
		// Runs after every branch. On the Facebook and Twitter paths, handleSignInResult calls
		// this method again, so fetchUserData runs once in that nested call and again when the
		// outer call returns.
		CloudSync.instance.fetchUserData()
	}
	private fun handleSignInResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
		if (requestCode == this.requestCode) {
			// A null response is ignored: no listener is told, and provider stays FIREBASE.
			val response = IdpResponse.fromResultIntent(data)

			if (response != null) {
				if (resultCode == Activity.RESULT_OK) {
					val providerId = response.providerType
					// providerType is matched by substring. Any type that contains neither
					// facebook nor twitter is treated as Google.
					if (providerId.contains("facebook")) {
						AppLog.logDebug(TAG, "Successfully signed in facebook")
						provider = LoginProvider.FACEBOOK

						val user = AccountManager.instance.userProfile
						// A signed-in Firebase user is required here; the !! throws otherwise.
						val firebaseUser = FirebaseAuth.getInstance().currentUser!!
						user.email = firebaseUser.email
						// provider is now FACEBOOK, so this re-entry forwards the same result to
						// facebookHelper before the profile fetch.
						onActivityResult(activity, requestCode, resultCode, data)
						facebookHelper?.fetchProfile()
					} else if (response.providerType.contains("twitter")) {
						provider = LoginProvider.TWITTER
						onActivityResult(activity, requestCode, resultCode, data)
						twitterHelper?.fetchProfile()
					} else {
						provider = LoginProvider.GOOGLE
						googleHelper?.init(activity as AppCompatActivity)
					}
					// For every provider, once the branch work is done, the profile is overwritten
					// with the Firebase user's fields. A missing photo stores a null image.
					val auth = FirebaseAuth.getInstance()
					val user = auth.currentUser
					val info = AccountManager.instance.userProfile
					info.userId = user?.uid
					info.name = user?.displayName

					val photoUrl = user?.photoUrl

					var image: String? = null
					if (photoUrl != null) image = photoUrl.toString()
					info.image = image
					info.email=user?.email
					AccountManager.instance.saveUserProfile()

					val userId = info.userId
					// Cloud data loads only when a uid exists.
					if (userId != null) {
						CloudSync.instance.fetchUserDocument(userId)
						CloudSync.instance.loadFavorites(userId, 1)
					}

					AppLog.logDebug(TAG, "Successfully signed in")
				} else {
					AppLog.logDebug(TAG, "Sign in failed")
				}
			}
		}
	}
	fun addLoginListener(authCallback: AuthCallback) {
		loginListeners?.add(authCallback)
	}

	fun addLogoutListener(doneCallback: DoneCallback) {
		logoutListeners.add(doneCallback)
	}

	fun removeLoginListener(authCallback: AuthCallback) {
		loginListeners?.remove(authCallback)
	}

	fun removeLogoutListener(doneCallback: DoneCallback) {
		logoutListeners.remove(doneCallback)
	}

	/**
	 * Only onCancel is passed on; success and error reach no listener through this class.
	 */
	private fun notifyListeners() {
		val listeners = loginListeners
		if (listeners != null) {
			for (authCallback in listeners)
				authCallback.onCancel()
		}
	}
	companion object {
		private val TAG = AuthManager::class.java.simpleName

		@JvmStatic
		val instance: AuthManager
			get() {
				return Accessor.instance
			}
	}
}
