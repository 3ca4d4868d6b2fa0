/*
 * Checks that, once the application has started under Robolectric, it is the AppContext context,
 * no account is logged in and the drawer's image loader is a GlideImageLoader.
 */
package idv.kuma.app.komica

import com.mikepenz.materialdrawer.util.DrawerImageLoader
import idv.kuma.app.komica.auth.AccountManager
import idv.kuma.app.komica.context.AppContext
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KomicaApplicationTest {

    @Test
    fun startInitialisesTheAccountTheAppContextAndTheDrawerImageLoader() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is KomicaApplication)
        // assertSame requires the same instance, not just an equal one.
        assertSame(app, AppContext.context)
        assertFalse(AccountManager.instance.isLoggedIn)
        assertTrue(DrawerImageLoader.instance.imageLoader is KomicaApplication.GlideImageLoader)
    }
}
