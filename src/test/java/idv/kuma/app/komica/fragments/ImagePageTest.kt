/*
 * Opens ImagePageActivity through startImagePageActivity from a host activity. Images come from
 * imageServer, which serves the gif bytes for paths ending in .gif and a 40x30 PNG otherwise.
 * Native graphics mode lets these images be decoded. The tests cover a bitmap page with zoom and
 * back, a gif page, and a thumbnail page read through its WebView and the "imgFun" JsBridge. They
 * also cover a page that loses its view and the scheme rules of KPostImage urls.
 */
package idv.kuma.app.komica.fragments

import android.app.Activity
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.github.chrisbanes.photoview.PhotoView
import idv.kuma.app.komica.R
import idv.kuma.app.komica.activities.ImagePageActivity
import idv.kuma.app.komica.entities.KPostImage
import idv.kuma.app.komica.js.JsBridge
import idv.kuma.app.komica.util.startImagePageActivity
import idv.kuma.app.komica.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImagePageTest {
    private val gif = "47494638396101000100800000ffffff00000021f90400000000002c00000000010001000002024401003b"
        .chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    /**
     * The server picks the body by path suffix, so a url ending .gif gets the gif bytes and any
     * other url gets the PNG.
     */
    private val server = imageServer { if (it.endsWith(".gif")) gif else png(40, 30) }
    private val domain = "http://board.example/"

    @After
    fun tearDown() = server.shutdown()

    private fun openPage(imageUrl: String, image: KPostImage): Activity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        host.startImagePageActivity(imageUrl, domain, image, imageUrl, "Home", false)
        // The intent the host started is fed to the new activity, so the page receives the same
        // extras startImagePageActivity builds.
        return Robolectric.buildActivity(ImagePageActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    private fun photo(activity: Activity) = activity.findViewById<PhotoView>(R.id.imagePhotoViewPager)

    private fun page(activity: Activity) =
        (activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.activity_image) as ImagePageFragment

    private fun progress(activity: Activity) = activity.findViewById<View>(R.id.progressImagePage).visibility

    @Test
    fun bitmapPageShowsTheImageAndBackCloses() {
        val url = server.url("/src/1.png").toString()
        val activity = openPage(url, KPostImage(url))
        waitFor { photo(activity).drawable is BitmapDrawable }
        // A width of 40 matches png(40, 30), so the image was decoded at full width.
        assertEquals(40, (photo(activity).drawable as BitmapDrawable).bitmap.width)
        assertEquals(View.GONE, progress(activity))
        // zoomed in twice about the centre, the part shown lies within the image as first shown
        val fitted = RectF(photo(activity).displayRect)
        val zoom = Matrix(photo(activity).imageMatrix).apply { postScale(2f, 2f, photo(activity).width / 2f, photo(activity).height / 2f) }
        // The MATRIX scale type is set so that the assigned matrix is applied as is rather than
        // recomputed by the fit.
        photo(activity).scaleType = ImageView.ScaleType.MATRIX
        photo(activity).imageMatrix = zoom
        val shown = RectF(page(activity).getDisplayedRect())
        // getDisplayedRect must be non-empty and lie inside the rect first shown; the message
        // prints both rects on failure.
        assertTrue("$shown in $fitted", !shown.isEmpty && fitted.contains(shown))
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun gifPageShowsTheAnimation() {
        val url = server.url("/src/1.gif").toString()
        val activity = openPage(url, KPostImage(url))
        waitFor { photo(activity).drawable is GifDrawable }
        assertEquals(View.GONE, progress(activity))
    }

    @Test
    fun thumbnailPageIsReadThroughTheWebViewAndItsImageLoadedWithHeaders() {
        val thumb = server.url("/res/1.png").toString()
        // A KPostImage built with a name and true takes the web view path, as the checks below
        // show.
        val activity = openPage(server.url("/src/1.png").toString(), KPostImage(thumb, "1.png", true))
        val web = activity.findViewById<WebView>(R.id.webImagePage)
        assertEquals(thumb, shadowOf(web).lastLoadedUrl)
        // The web view loads the thumbnail with the board domain as Referer.
        assertEquals(domain, shadowOf(web).lastAdditionalHttpHeaders["Referer"])

        // onPageFinished is invoked by hand, and the client answers by loading a javascript url
        // that passes the page's outerHTML to imgFun.onResponse.
        shadowOf(web).webViewClient.onPageFinished(web, thumb)
        assertEquals("javascript:window.imgFun.onResponse(document.documentElement.outerHTML);", shadowOf(web).lastLoadedUrl)
        // the page's script answers (here the test plays the browser)
        val bridge = shadowOf(web).getJavascriptInterface("imgFun") as JsBridge
        // HTML without an img must show the expected toast text and hide the progress view.
        bridge.onResponse("<html><body><p>no image</p></body></html>")
        assertTrue(ShadowToast.getTextOfLatestToast().contains("瀏覽器"))
        assertEquals(View.GONE, progress(activity))

        // an absolute http src keeps its scheme
        bridge.onResponse("<html><body><img src=\"${server.url("/src/2.png")}\"></body></html>")
        waitFor { photo(activity).drawable != null }
        // The image request must carry the domain as Referer, TE set to Trailers, and a User-Agent
        // containing the expected browser token.
        val request = server.takeRequest()
        assertEquals("/src/2.png", request.path)
        assertEquals(domain, request.getHeader("Referer"))
        assertEquals("Trailers", request.getHeader("TE"))
        assertTrue(request.getHeader("User-Agent").contains("Firefox"))
    }

    /** A page that loses its view (kept on the back stack) destroys its web view, and a late script answer finds no view to fill. */
    @Test
    fun aPageWithoutItsViewReleasesTheWebViewAndIgnoresALateAnswer() {
        val activity = openPage(server.url("/src/1.png").toString(), KPostImage(server.url("/res/1.png").toString(), "1.png", true))
        val web = activity.findViewById<WebView>(R.id.webImagePage)
        val bridge = shadowOf(web).getJavascriptInterface("imgFun") as JsBridge
        val fragments = (activity as FragmentActivity).supportFragmentManager
        // Replacing the page with a back stack entry destroys its view, and the WebView must be
        // destroyed along with it.
        fragments.beginTransaction().replace(R.id.activity_image, Fragment()).addToBackStack(null).commit()
        fragments.executePendingTransactions()
        assertTrue(shadowOf(web).wasDestroyCalled())
        // Both late answers arrive after the view is gone, and the test passes as long as neither
        // they nor the work they start throws.
        bridge.onResponse("<html><body><img src=\"${server.url("/src/2.png")}\"></body></html>")
        bridge.onResponse("<html><body><p>no image</p></body></html>")
        waitFor { true }
    }

    @Test
    fun postImageUrlsWithoutASchemeGetHttp() {
        // Scheme-relative thumbnail and full urls both get http: prepended.
        val image = KPostImage("//host/thumb/1s.jpg", "//host/src/1.jpg", "1.jpg", true)
        assertEquals("http://host/thumb/1s.jpg", image.thumbUrl)
        assertEquals("http://host/src/1.jpg", image.fullUrl)
        val https = KPostImage("https://host/thumb/2s.jpg")
        assertEquals("https://host/thumb/2s.jpg", https.thumbUrl)
        // A single https url keeps its scheme as the thumbnail, and no full url is set.
        assertFalse(https.hasFullUrl())
    }
}
