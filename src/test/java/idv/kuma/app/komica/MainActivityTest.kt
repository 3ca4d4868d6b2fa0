/*
 * Drives MainActivity under Robolectric to check that choosing a navigation item or pressing back
 * closes an open navigation drawer, and that back finishes the activity only once the drawer is
 * shut. The drawer is opened without animation but closes with one, so each close is followed by
 * settle before the drawer's state is read.
 */
package idv.kuma.app.komica

import android.os.Looper
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun drawerItemAndBackCloseTheDrawer() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)!!
        val navView = activity.findViewById<NavigationView>(R.id.nav_view)!!
        // Idling the main looper runs the work posted during setup before the toolbar menu is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_settings))

        drawer.openDrawer(GravityCompat.START, false)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        assertTrue(activity.onNavigationItemSelected(navView.menu.findItem(R.id.nav_home)))
        drawer.settle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))

        drawer.openDrawer(GravityCompat.START, false)
        activity.onBackPressed()
        drawer.settle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        // The first back press is used up by closing the drawer, so the activity must still be
        // running; only the second press finishes it.
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    /** Runs the drawer's slide: Robolectric draws nothing, so its scroll is driven by hand. */
    private fun DrawerLayout.settle() = repeat(100) {
        // 100 steps of 16 ms give about 1.6 s of looper time, and each step calls computeScroll so
        // the drawer's scroller moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        computeScroll()
    }
}
