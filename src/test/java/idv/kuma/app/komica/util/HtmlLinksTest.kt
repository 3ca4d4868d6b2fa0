/*
 * Checks what a tap on a link in text set through setHtmlText starts. An http link opens the app's
 * WebViewActivity with the URL under key_web_url, unless some package offers the Custom Tabs
 * service; then it opens a Custom Tab in that package. A YouTube link shows a loading dialog and
 * fetches over AndroidNetworking. A mailto link or a tap away from any link starts nothing. Every
 * tap uses a fresh TextView on one shared Robolectric activity.
 */
package idv.kuma.app.komica.util

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.text.Spannable
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import com.androidnetworking.AndroidNetworking
import idv.kuma.app.komica.activities.WebViewActivity
import idv.kuma.app.komica.waitFor
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList

/** The link rules of setHtmlText (J8). */
@RunWith(RobolectricTestRunner::class)
class HtmlLinksTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Measuring and laying out at 300 by 100 gives the view a text layout, which the movement
     * method needs to map the touch point to a character. With x at 0 and y at 1, a tap lands on
     * the first character by default, where each link is placed.
     */
    private fun tap(html: String, x: Float = 0f) = TextView(activity).run {
        setHtmlText(html)
        measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        layout(0, 0, 300, 100)
        movementMethod.onTouchEvent(this, text as Spannable, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1f, 0))
    }

    @Test
    fun httpLinksOpenACustomTabWhenABrowserOffersOneElseTheWebView() {
        val link = "<a href='http://example.com/page'>page</a>"
        tap(link)
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("http://example.com/page", web.getStringExtra("key_web_url"))

        // An http VIEW activity plus a service answering the Custom Tabs connection action make
        // this package look like a browser that supports Custom Tabs.
        val pm = shadowOf(activity.packageManager)
        val browser = ComponentName("com.example.browser", "com.example.browser.Main")
        pm.addActivityIfNotPresent(browser)
        pm.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
        })
        val tabs = ComponentName("com.example.browser", "com.example.browser.Tabs")
        pm.addServiceIfNotPresent(tabs)
        pm.addIntentFilterForService(tabs, IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION))
        tap(link)
        val tab = shadowOf(activity).nextStartedActivity
        assertEquals("com.example.browser", tab.`package`)
        assertEquals("http://example.com/page", tab.dataString)
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION))
    }

    @Test
    fun youtubeLinksGoToTheYoutubeLoaderAndOtherTapsOpenNothing() {
        val asked = CopyOnWriteArrayList<String>()
        val client = AndroidNetworking.okHttpClient
        // The interceptor records each requested URL and then fails it, so the YouTube loader
        // takes its error path without network access.
        AndroidNetworking.okHttpClient = OkHttpClient.Builder().addInterceptor {
            asked.add(it.request().url().toString())
            throw IOException("no network in tests")
        }.build()
        try {
            tap("<a href='https://youtu.be/abc'>video</a>")
            val loading = ShadowDialog.getLatestDialog()
            assertTrue(loading.isShowing)
            waitFor(30_000) { asked.isNotEmpty() && !loading.isShowing }
            assertTrue(asked[0], asked[0].contains("youtu.be/abc"))
        } finally {
            // The client is a shared static, so restoring it keeps the failing interceptor out of
            // later tests.
            AndroidNetworking.okHttpClient = client
        }
        tap("<a href='mailto:a@example.com'>mail</a>")
        tap("plain text", 250f)
        // The started-activity queue holds every start since the activity was built, so null means
        // that neither the YouTube failure, the mail link nor the off-link tap started anything.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
