/*
 * Shows one post image in a PhotoView, and loadImage picks one of three ways to load it. GIFs go
 * straight through Glide. Thumbnail images are first opened in a WebView so the real image address
 * can be read from the page. Everything else is decoded to a bitmap by Glide. onCreate reads the
 * arguments packed by newInstance, onViewCreated sets up the WebView and starts the load, and
 * onDestroyView releases the WebView. On the WebView path, onPageFinished runs a script that calls
 * the JsBridge registered under imageId, and its callback parses the HTML with Jsoup and loads the
 * image it finds with a Referer and browser-like headers.
 */
package idv.kuma.app.komica.fragments

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.github.chrisbanes.photoview.PhotoView
import idv.kuma.app.komica.GlideApp
import idv.kuma.app.komica.R
import idv.kuma.app.komica.ViewIds
import idv.kuma.app.komica.entities.KPostImage
import idv.kuma.app.komica.fragments.callback.BaseFragment
import idv.kuma.app.komica.js.JsBridge
import idv.kuma.app.komica.util.AppLog
import org.jsoup.Jsoup

class ImagePageFragment : BaseFragment() {
    /**
     * Assigned in initWebView, so reading it before onViewCreated throws an uninitialized-property
     * exception.
     */
    lateinit var jsInterface: JsBridge
    private var imageUrl: String? = null
    private var domainUrl: String? = null
    private var isGif: Boolean = false
    /**
     * A scratch rectangle reused by getDisplayedRect to hold the image's unzoomed, fitted bounds.
     */
    private val initialBounds = RectF()
    private var imageLoaded = false
    /**
     * Serves as the name of the JavaScript object in the page, so registration, the script and
     * removal must all use the same value.
     */
    private var imageId = ""
    private var image: KPostImage? = null

    companion object {
        private val TAG = ImagePageFragment::class.java.simpleName
        fun getLogTag(): String = TAG

        @JvmStatic
        fun newInstance(imageUrl: String, domainUrl: String, image: KPostImage, imageId: String): ImagePageFragment {
            val fragment = ImagePageFragment()
            val args = Bundle()
            args.putString("imageId", imageId)
            args.putString("domainUrl", domainUrl)
            args.putParcelable("image", image)
            args.putString("imageUrl", imageUrl)
            fragment.arguments = args
            return fragment
        }
    }

    private val webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            AppLog.logWarning(TAG, "onPageStarted")

            // Only page URLs ending in jpg or png run the script. For any other page,
            // jsResponseCallback is never called.
            if (url?.endsWith("jpg") == true || url?.endsWith("png") == true) {
                // Hands the whole rendered document's HTML to the bridge registered under imageId,
                // which forwards it to jsResponseCallback.onResponse.
                val script = "javascript:window.$imageId.onResponse(document.documentElement.outerHTML);"
                AppLog.logWarning(TAG, "run javascript: $script")

                this@ImagePageFragment.view?.findViewById<WebView>(ViewIds.webImagePage)?.loadUrl(script)
            }
        }
    }

    private val jsResponseCallback = object : JsBridge.ResponseListener {
        // WebView calls JavaScript interface methods off the main thread, which is why every view
        // change below goes through runOnUiThread.
        override fun onResponse(html: String) {
            AppLog.logDebug(TAG, "javascript onResponse $imageId")

            val doc = Jsoup.parse(html)
            // hasAttr is true if any matched img has a src, and attr then returns the src of the
            // first one that has it.
            if (doc.select("img").hasAttr("src")) {
                val imgTag = doc.select("img")
                var imageUrl = schemePrefix(imgTag.attr("src"))
                imageUrl += imgTag.attr("src")

                // Sends the same User-Agent as the WebView and uses domainUrl as the Referer, or
                // an empty Referer when domainUrl is null.
                val glideUrl = GlideUrl(
                        imageUrl, LazyHeaders.Builder().let {
                    it.addHeader("TE", "Trailers")
                    it.addHeader("Referer", this@ImagePageFragment.domainUrl ?: "")
                    it.addHeader("User-Agent",
                            "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0")
                }.build()
                )

                context?.let {
                    // let is inline, so this return leaves onResponse entirely without touching
                    // the UI of a destroyed activity.
                    if (it is Activity && it.isDestroyed) return

                    (it as Activity).runOnUiThread {
                        // The page may have lost its view (swiped away) before the answer came.
                        if (this@ImagePageFragment.view == null) return@runOnUiThread
                        requireView().findViewById<ProgressBar>(ViewIds.progressImagePage).visibility = View.GONE

                        // Tied to this fragment's lifecycle, so Glide drops the request when the
                        // fragment is destroyed.
                        GlideApp.with(this@ImagePageFragment)
                                .asBitmap()
                                .load(glideUrl)
                                .into(requireView().findViewById<PhotoView>(ViewIds.imagePhotoViewPager))
                    }
                }

            } else {
                // the page holds no image with a source
                activity?.runOnUiThread {
                    // The toast is shown even if the view is already gone. Only hiding the spinner
                    // needs the view.
                    Toast.makeText(activity, "此版面本身存在著一些問題無法完全正常讀取圖片，請使用瀏覽器查看並下載圖片", Toast.LENGTH_SHORT).show()
                    if (this@ImagePageFragment.view == null) return@runOnUiThread
                    requireView().findViewById<ProgressBar>(ViewIds.progressImagePage).visibility = View.GONE
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.adapter_photo_pager, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Releases the WebView as the fragment's view is torn down, so its client and JavaScript
        // bridge go with it.
        releaseWebView()
    }

    private fun initWebView() {
        jsInterface = JsBridge(jsResponseCallback)

        // Uses the same User-Agent string as the Glide request headers, so the page and image
        // requests identify the same way.
        requireView().findViewById<WebView>(ViewIds.webImagePage)?.settings?.let {
            it.userAgentString = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0"
        }
        requireView().findViewById<WebView>(ViewIds.webImagePage)?.settings?.let {
            it.javaScriptEnabled = true
        }
        // This is registered under imageId, the same name the script in onPageFinished calls.
        requireView().findViewById<WebView>(ViewIds.webImagePage)?.addJavascriptInterface(jsInterface, imageId)
        requireView().findViewById<WebView>(ViewIds.webImagePage)?.let {
            it.webViewClient = webViewClient
        }
    }

    private fun schemePrefix(url: String): String {
        return if (!url.startsWith("http")) "https:" else ""
    }

    private fun loadImage(imageUrl: String?) {
        // Each load shows the spinner first. The GIF and bitmap paths hide it on success, and the
        // WebView path hides it in jsResponseCallback.
        requireView().findViewById<ProgressBar>(ViewIds.progressImagePage).visibility = View.VISIBLE

        when {
            isGif() -> {
                // Throws if the fragment is no longer attached to a context.
                GlideApp.with(context ?: throw NullPointerException())
                        .load(imageUrl)
                        .listener(object : RequestListener<Drawable> {
                            override fun onResourceReady(
                                resource: Drawable,
                                model: Any,
                                target: Target<Drawable>,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                this@ImagePageFragment.imageLoaded = true

                                this@ImagePageFragment.view?.findViewById<ProgressBar>(ViewIds.progressImagePage)?.visibility = View.GONE
                                // Returning false lets Glide put the drawable into the PhotoView
                                // target itself.
                                return false
                            }

                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any,
                                target: Target<Drawable>,
                                isFirstResource: Boolean
                            ): Boolean {
                                // Returning false keeps Glide's normal failure handling, so the
                                // spinner stays visible and imageLoaded stays false.
                                return false
                            }
                        })
                        .into(requireView().findViewById<PhotoView>(ViewIds.imagePhotoViewPager))
            }
            // The WebView fetches thumbUrl with a Referer of domainUrl. The image URL then comes
            // back through onPageFinished and jsResponseCallback.
            image?.thumbnail == true -> {
                // The custom headers go with the thumbUrl request, and the page's image address
                // then comes back through onPageFinished and jsResponseCallback.
                requireView().findViewById<WebView>(ViewIds.webImagePage)?.loadUrl(image?.thumbUrl, mapOf(
                        "TE" to "Trailers",
                        "Referer" to domainUrl))
            }
            else -> {
                requireView().findViewById<PhotoView>(ViewIds.imagePhotoViewPager).let {
                    GlideApp.with(it.context)
                            .asBitmap()
                            .load(imageUrl)
                            .into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    // The view is looked up again here with safe calls, so a
                                    // result that arrives after the view is destroyed changes
                                    // nothing.
                                    this@ImagePageFragment.view?.findViewById<PhotoView>(ViewIds.imagePhotoViewPager)?.setImageBitmap(resource)
                                    this@ImagePageFragment.view?.findViewById<ProgressBar>(ViewIds.progressImagePage)?.visibility = View.GONE

                                    imageLoaded = true
                                }
                            })
                }
            }
        }
    }

    fun hideImage() {
        requireView().findViewById<PhotoView>(ViewIds.imagePhotoViewPager).visibility = View.GONE
    }

    fun isImageLoaded(): Boolean = imageLoaded

    /** Loads the image again (a GIF page that has not loaded when it is selected). */
    fun play() {
        // Does nothing when the view does not exist, because loadImage needs requireView.
        view?.let { loadImage(imageUrl) }
    }

    fun isGif(): Boolean = isGif

    fun showImage() {
        requireView().findViewById<PhotoView>(ViewIds.imagePhotoViewPager).visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            imageId = it.getString("imageId")
            domainUrl = it.getString("domainUrl")
            image = it.getParcelable("image")
            imageUrl = it.getString("imageUrl")
            it.getString("bigImageUrl")
        }

        // The suffix check is case-sensitive: a URL ending in .gif counts as a GIF, but one ending
        // in .GIF does not.
        isGif = imageUrl?.endsWith(".gif") == true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initWebView()
        // initWebView must come first, because the thumbnail path in loadImage relies on the
        // client and bridge already being registered.
        loadImage(imageUrl)
    }

    fun releaseWebView() {
        // Detaches the client and the bridge before destroy, so no page callback or script call
        // reaches this fragment afterwards.
        view?.findViewById<WebView>(ViewIds.webImagePage)?.webViewClient = null
        view?.findViewById<WebView>(ViewIds.webImagePage)?.removeJavascriptInterface(imageId)
        view?.findViewById<WebView>(ViewIds.webImagePage)?.destroy()
    }

    fun getImageId(): String = this.imageId

    /**
     * Returns where the image sits inside the PhotoView as whole pixels. A zoomed image that runs
     * past the view's edges is mapped back to its unzoomed fitted position.
     */
    fun getDisplayedRect(): Rect {
        val bounds = RectF(
                requireView().findViewById<PhotoView>(ViewIds.imagePhotoViewPager).left.toFloat(),
                requireView().findViewById<PhotoView>(ViewIds.imagePhotoViewPager).top.toFloat(),
                requireView().findViewById<PhotoView>(ViewIds.imagePhotoViewPager).right.toFloat(),
                requireView().findViewById<PhotoView>(ViewIds.imagePhotoViewPager).bottom.toFloat())

        val imageRect = requireView().findViewById<PhotoView>(ViewIds.imagePhotoViewPager).displayRect
        // True when any edge of the displayed image lies outside the view, for example when the
        // image is zoomed in.
        if (imageRect.left < bounds.left ||
                imageRect.top < bounds.top ||
                imageRect.right > bounds.right ||
                imageRect.bottom > bounds.bottom) {

            // The image as first shown, before any zoom: fitted into the view and centred.
            val photo = requireView().findViewById<PhotoView>(ViewIds.imagePhotoViewPager)
            // Starts from the drawable's own size. The matrix then scales and centres it into the
            // view's width and height, the way it looks before any zoom.
            initialBounds.set(0f, 0f, photo.drawable.intrinsicWidth.toFloat(), photo.drawable.intrinsicHeight.toFloat())
            Matrix().apply { setRectToRect(RectF(initialBounds), RectF(0f, 0f, photo.width.toFloat(), photo.height.toFloat()), Matrix.ScaleToFit.CENTER) }.mapRect(initialBounds)
            // The zoom factor on each axis: an image 2000 wide in a view 1000 wide gives scaleX =
            // 2.
            val scaleX = (imageRect.right - imageRect.left) / (bounds.right - bounds.left)
            val scaleY = (imageRect.bottom - imageRect.top) / (bounds.bottom - bounds.top)

            // The overflow past each view edge is divided by the zoom and moved inward from the
            // fitted bounds. Example: view 0..1000, image -500..1500, fitted 0..1000, scaleX 2
            // gives right = 1000 - 500/2 = 750 and left = 0 + 500/2 = 250.
            imageRect.right = initialBounds.right - (imageRect.right - bounds.right) / scaleX
            imageRect.bottom = initialBounds.bottom - (imageRect.bottom - bounds.bottom) / scaleY
            imageRect.left = initialBounds.left - (imageRect.left - bounds.left) / scaleX
            imageRect.top = initialBounds.top - (imageRect.top - bounds.top) / scaleY
        }

        // The float edges are truncated toward zero when converted to whole pixels.
        return Rect(imageRect.left.toInt(), imageRect.top.toInt(), imageRect.right.toInt(), imageRect.bottom.toInt())
    }

    fun getImageBitmap(): Bitmap {
        val imageView = requireView().findViewById<PhotoView>(ViewIds.imagePhotoViewPager)
        // The drawable must be a BitmapDrawable. Any other drawable type, or no drawable at all,
        // makes this cast throw.
        return (imageView.drawable as BitmapDrawable).bitmap
    }
}
