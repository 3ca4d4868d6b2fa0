/*
 * Drives the generated Directions classes through a NavHostFragment built from R.xml.nav_graph
 * inside KomicaHomeActivity. Each step must land on the expected destination id and show the
 * expected fragment class. The shown fragment must also receive every argument the action carries.
 * Two hosts walk two different paths so that every action is taken once. A MockWebServer answers
 * each board load with an empty threads div.
 */
package idv.kuma.app.komica.fragments

import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.fragment.NavHostFragment
import idv.kuma.app.komica.R
import idv.kuma.app.komica.activities.KomicaHomeActivity
import idv.kuma.app.komica.fragments.market.ShopFragment
import idv.kuma.app.komica.fragments.market.ShopFragmentDirections
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The *Directions in the app's nav graph (J10). */
@RunWith(RobolectricTestRunner::class)
class DirectionsTest {

    /**
     * navigate only queues the change, so child transactions are executed and the main looper
     * idled before the primary fragment is read; arguments are compared key by key, with the key
     * as the failure message.
     */
    private fun NavHostFragment.go(directions: NavDirections, destination: Int, type: Class<out Fragment>): Fragment {
        navController.navigate(directions)
        childFragmentManager.executePendingTransactions()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(destination, navController.currentDestination!!.id)
        val shown = childFragmentManager.primaryNavigationFragment!!
        assertEquals(type, shown.javaClass)
        directions.arguments.keySet().forEach { assertEquals(it, directions.arguments.get(it), shown.requireArguments().get(it)) }
        return shown
    }

    /** A home screen showing the app's nav graph; it starts on sectionPreviewTabFragment. */
    private fun host(): NavHostFragment {
        val home = Robolectric.buildActivity(KomicaHomeActivity::class.java).setup().get()
        val host = NavHostFragment.create(R.xml.nav_graph)
        // Making the host the primary navigation fragment is what lets go() read its child
        // manager's primaryNavigationFragment.
        home.supportFragmentManager.beginTransaction().replace(R.id.container_home, host).setPrimaryNavigationFragment(host).commitNow()
        return host
    }

    @Test
    fun eachDirectionOpensItsDestinationWithItsArguments() {
        val server = MockWebServer()
        // Three empty boards are queued, one for each navigation to sectionPreviewFragment.
        repeat(3) { server.enqueue(MockResponse().setBody("<div id='threads'></div>")) }
        val board = server.url("/b/index.htm").toString()
        val page = "http://board.test/page.htm"
        val first = host()
        first.go(SectionPreviewTabFragmentDirections.actionSectionPreviewTabFragmentToSectionPreviewFragment(board, "Home", 3),
            R.id.sectionPreviewFragment, SectionDetailsFragment::class.java)
        // The first board navigation must have fetched the board url from the server.
        assertEquals("/b/index.htm", server.takeRequest().path)
        val web = first.go(SectionPreviewFragmentDirections.actionSectionPreviewFragmentToWebViewFragment(page, "Board", "Title"),
            R.id.webViewFragment, WebViewFragment::class.java)
        // Child 1 of the web fragment's view is its WebView, which must load the page argument,
        // and the title argument must become the activity title.
        assertEquals(page, shadowOf((web.view as ViewGroup).getChildAt(1) as WebView).lastLoadedUrl)
        assertEquals("Title", web.requireActivity().title)
        first.go(WebViewFragmentDirections.actionWebViewFragmentToSectionPreviewFragment(board, "Web", 4),
            R.id.sectionPreviewFragment, SectionDetailsFragment::class.java)
        first.go(SectionPreviewFragmentDirections.actionSectionPreviewFragmentToShopFragment(1), R.id.shopFragment, ShopFragment::class.java)
        first.go(ShopFragmentDirections.actionToWebViewFragment(page, "Shop", "Shop page"), R.id.webViewFragment, WebViewFragment::class.java)

        // The second host starts again at sectionPreviewTabFragment and covers the actions the
        // first path does not take.
        val second = host()
        second.go(SectionPreviewTabFragmentDirections.actionSectionPreviewTabFragmentToWebViewFragment(page, "Home", "Tab page"),
            R.id.webViewFragment, WebViewFragment::class.java)
        second.go(WebViewFragmentDirections.actionWebViewFragmentToShopFragment(2), R.id.shopFragment, ShopFragment::class.java)
        second.go(ShopFragmentDirections.actionToSectionPreviewFragment(board, "Shop", 6), R.id.sectionPreviewFragment, SectionDetailsFragment::class.java)
        server.shutdown()
    }
}
