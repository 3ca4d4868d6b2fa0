/*
 * Checks that SettingsActivity starts and tears down, and that the base activity passes an
 * activity result on. The result test adds Probe fragments at the top level and nested, writes a
 * user document to Firestore, then feeds a result back through the shadow. The fragments record
 * the request code at once. The account's points are polled because they arrive from the cloud
 * read.
 */
package idv.kuma.app.komica.activities.base

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.google.firebase.firestore.FirebaseFirestore
import idv.kuma.app.komica.activities.SettingsActivity
import idv.kuma.app.komica.auth.AccountManager
import idv.kuma.app.komica.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    /**
     * Records every request code it is handed, so a second delivery would show as a repeated
     * entry.
     */
    class Probe : Fragment() {
        val results = mutableListOf<Int>()
        @Suppress("OverridingDeprecatedMember")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            results += requestCode
        }
    }

    @Test
    fun settingsScreenOpens() {
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        assertFalse(controller.get().isFinishing)
        controller.pause().stop().destroy()
    }

    /** AuthManager gets the result (it then re-reads the user's cloud data), and so does each fragment, nested or not, once. */
    @Test
    fun aResultReachesAuthManagerAndEveryFragmentOnce() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val outer = Probe()
        val inner = Probe()
        val other = Probe()
        activity.supportFragmentManager.beginTransaction().add(outer, "outer").add(other, "other").commitNow()
        outer.childFragmentManager.beginTransaction().add(inner, "inner").commitNow()

        val profile = AccountManager.instance.userProfile
        // The user id names the document written below; its points of 42 are what the later poll
        // waits to see in the profile.
        profile.userId = "base-activity-result"
        FirebaseFirestore.getInstance().collection("users").document(profile.userId!!)
            .set(profile.toMap("1").apply { put("points", 42) })

        val request = Intent("pick")
        // The request is started first so that the shadow has a pending request with code 77 to
        // answer.
        activity.startActivityForResult(request, 77)
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null)

        assertEquals(listOf(77), outer.results)
        assertEquals(listOf(77), inner.results)
        assertEquals(listOf(77), other.results)
        waitFor { AccountManager.instance.userProfile.points == 42 }
    }
}
