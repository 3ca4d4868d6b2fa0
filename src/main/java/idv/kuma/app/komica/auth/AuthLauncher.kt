/*
 * Connects UI code to the AuthManager singleton. Each instance registers itself as a login
 * listener when it is built and forwards cancel, error and success to the single listener set
 * through setListener.
 */
package idv.kuma.app.komica.auth

import android.app.Activity
import android.content.Context
import idv.kuma.app.komica.auth.callback.AuthCallback

class AuthLauncher(private val context: Context?) : AuthCallback {
	private var listener: AuthCallback? = null

	init {
		AuthManager.instance.addLoginListener(this)
	}
	fun setListener(authCallback: AuthCallback) {
		this.listener = authCallback
	}
	fun startSignIn() {
		// The context must be an Activity, or this cast throws.
		AuthManager.instance.signIn(context as Activity)
	}
	fun signOut() {
		AuthManager.instance.signOut()
		AccountManager.instance.clearProfile()
	}
	override fun onCancel() {
		listener?.onCancel()
	}

	override fun onError() {
		listener?.onError()
	}

	override fun onSuccess() {
		listener?.onSuccess()
	}
}
