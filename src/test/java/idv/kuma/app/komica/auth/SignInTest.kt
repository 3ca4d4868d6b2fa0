/*
 * Runs a full sign-in and sign-out on KomicaHomeActivity with the SNTP responder at zero offset. A
 * favorites document is first seeded in Firestore under a fresh uid. The dialog buttons then mark
 * the account verified and start the sign-in activity for a result, and a test user is signed in.
 * The delivered result must write the users document and merge the seeded favourite. helper.stop()
 * signs out, and the events list fixes the order in which the ActivityCallback and the logout
 * listener fire.
 */
package idv.kuma.app.komica.auth

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import idv.kuma.app.komica.SntpResponder
import idv.kuma.app.komica.activities.ActivityCallback
import idv.kuma.app.komica.activities.ActivityLifecycleHelper
import idv.kuma.app.komica.activities.KomicaHomeActivity
import idv.kuma.app.komica.auth.callback.DoneCallback
import idv.kuma.app.komica.entities.KomicaMenuMember
import idv.kuma.app.komica.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    @Test
    fun theLoginDialogSignsInThroughTheActivityResultAndSignOutClearsTheAccount() = SntpResponder(0).install().use {
        // The nanoTime suffix keeps the uid unique, so documents left by other runs cannot satisfy
        // the waits below.
        val uid = "signin-" + System.nanoTime()
        val db = FirebaseFirestore.getInstance()
        // Member A, type 1, is the favourite that getFavorites(1) must contain once sign-in has
        // merged this document.
        db.collection("favorites").document(uid).set(mapOf("k" to listOf(KomicaMenuMember("A", "ua", 1, 1, "G", listOf())),
                "k2" to listOf<Any>(), "SyncTime" to 5L))
        val activity = Robolectric.buildActivity(KomicaHomeActivity::class.java).setup().get()
        val events = mutableListOf<String>()
        val helper = ActivityLifecycleHelper(AuthLauncher(activity), object : ActivityCallback {
            override fun onReady() { events += "ready" }
            override fun onRefresh() { events += "refresh" }
        })
        val logout = object : DoneCallback { override fun onFinished() { events += "logout" } }
        AuthManager.instance.addLogoutListener(logout)

        val dialog = AppConfigManager.instance.showLoginDialog(activity)
        // The negative button alone already sets verified; the positive one must close the dialog
        // and start sign-in with request code 9.
        dialog.getActionButton(WhichButton.NEGATIVE).performClick()
        assertTrue(AccountManager.instance.verified)
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        assertFalse(dialog.isShowing)
        val signIn = shadowOf(activity).nextStartedActivityForResult
        assertEquals(9, signIn.requestCode)
        // The test user is signed in before the result is delivered, and the profile checked below
        // carries this user's uid, name, email and image.
        FirebaseAuth.signInTestUser(uid, "Kuma", "kuma@example.com", Uri.parse("https://img.example/k.png"))
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, Intent().putExtra("extra_idp_response", "twitter.com"))
        val users = db.collection("users").document(uid)
        // The users document and the merged favourite are both written asynchronously, so the wait
        // covers both.
        waitFor { users.get().result!!.data != null && AccountManager.instance.getFavorites(1).has("A") }
        val profile = AccountManager.instance.userProfile
        assertEquals(listOf(uid, "Kuma", "kuma@example.com", "https://img.example/k.png"), listOf(profile.userId, profile.name, profile.email, profile.image))
        assertEquals("Kuma", users.get().result!!.data!!["name"])
        // the Twitter helper (nobody signed in there) reported a cancel, which asks for a refresh
        assertEquals(listOf("refresh"), events)

        helper.stop()
        AuthManager.instance.removeLogoutListener(logout)
        // stop adds "logout" and then "ready" after the earlier refresh, and it leaves no account
        // and no current Firebase user.
        assertEquals(listOf("refresh", "logout", "ready"), events)
        assertFalse(AccountManager.instance.isLoggedIn)
        assertNull(FirebaseAuth.getInstance().currentUser)
    }
}
