/*
 * Shared helpers for the shop tests. They collect visible texts from view trees, find rows by
 * text, sign in a test user, open the shop through the drawer, read and confirm the latest dialog,
 * and compare times with a tolerance. Helpers that click idle the main looper so the results
 * settle first.
 */
package idv.kuma.app.komica.fragments.market

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.firebase.auth.FirebaseAuth
import idv.kuma.app.komica.R
import idv.kuma.app.komica.activities.KomicaHomeActivity
import idv.kuma.app.komica.auth.AccountManager
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import kotlin.math.abs

/**
 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
 */
const val DAY = 24L * 60 * 60 * 1000

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Walks the tree depth-first and in child order; a view that is GONE or INVISIBLE hides its whole
 * subtree, and blank texts are skipped.
 */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
    else -> emptyList()
}

/** The shown row of [list] that holds [text]. */
fun row(list: RecyclerView, text: String): View =
    (0 until list.childCount).map { list.getChildAt(it) }.first { text in texts(it) }

/**
 * Sets both the Firebase test user and the profile's userId, so code that reads either one sees
 * the same id.
 */
fun signIn(uid: String) {
    FirebaseAuth.signInTestUser(uid, "Tester", "$uid@example.com", null)
    AccountManager.instance.userProfile.userId = uid
}

/** Taps the drawer's shop item, as a user does. */
fun clickDrawerShop(activity: FragmentActivity) {
    val drawer = activity.findViewById<RecyclerView>(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view)
    row(drawer, activity.getString(R.string.shop)).performClick()
    idle()
}

fun openShop(): KomicaHomeActivity =
    Robolectric.buildActivity(KomicaHomeActivity::class.java).setup().get().also { clickDrawerShop(it) }

/**
 * Empty when no dialog was shown or the latest one is dismissed.
 */
fun dialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    ?.let { texts(it.window!!.decorView) } ?: emptyList()

fun confirmDialog() {
    (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
    idle()
}

/**
 * Passes when the two values are less than 60,000 ms apart; for example, now + 30 days against a
 * value computed a few seconds later passes.
 */
fun assertNear(expected: Long, actual: Long) = assertTrue("$actual is not near $expected", abs(expected - actual) < 60_000)
