/*
 * Checks WebViewActivity by building it with URL and title extras. No page is really loaded: the
 * test calls the WebView's client, chrome client and download listener directly through
 * Robolectric's shadow. The views are reached by position, with the progress bar at index 0 and
 * the WebView at index 1 of the first child of relative_web_activity, so reordering that layout
 * breaks both fields. Back presses are checked against the shadow's history and its goBack count.
 */
package idv.kuma.app.komica.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import idv.kuma.app.komica.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The web view (J9). */
@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    /**
     * The URL is only compared with the last loaded URL; nothing is fetched.
     */
    private val url = "http://board.test/page.htm"
    private val activity = Robolectric.buildActivity(WebViewActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("key_web_url", url).putExtra("key_web_title", "Page")).setup().get()
    private val root = activity.findViewById<ViewGroup>(R.id.relative_web_activity).getChildAt(0) as ViewGroup
    private val web = root.getChildAt(1) as WebView

    @Test
    fun loadsThePageWithTitleProgressDownloadsAndHistory() {
        val bar = root.getChildAt(0) as ProgressBar
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertEquals("Page", activity.findViewById<Toolbar>(R.id.toolbar).title)
        // Starting shows the bar, the chrome client's progress sets its value, and finishing hides
        // the bar again.
        shadowOf(web).webViewClient.onPageStarted(web, url, null)
        shadowOf(web).webChromeClient.onProgressChanged(web, 40)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(40, bar.progress)
        shadowOf(web).webViewClient.onPageFinished(web, url)
        assertEquals(View.GONE, bar.visibility)

        // A download is handed on as an ACTION_VIEW intent whose data is the download URL.
        shadowOf(web).downloadListener.onDownloadStart("http://board.test/a.zip", "", "", "application/zip", 1L)
        val download = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals("http://board.test/a.zip", download.dataString)

        // With two history entries, the first back press calls goBack once and keeps the activity
        // open; the second press finishes it.
        shadowOf(web).pushEntryToHistory(url)
        shadowOf(web).pushEntryToHistory("http://board.test/next.htm")
        activity.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anSslErrorAsksBeforeProceedingOrCancelling() {
        val answers = mutableListOf<String>()
        val handler = object : SslErrorHandler() {
            override fun proceed() { answers.add("proceed") }
            override fun cancel() { answers.add("cancel") }
        }
        // Each pass raises a new SSL error, clicks one button on the newest dialog and idles the
        // looper so the click reaches the handler. Positive must map to proceed and negative to
        // cancel, in that order.
        for (button in listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE)) {
            shadowOf(web).webViewClient.onReceivedSslError(web, handler, null)
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf("proceed", "cancel"), answers)
    }
}
