/*
 * Shows a web page in a WebView built in code, with a horizontal progress bar above it. The URL
 * and title come from the argument keys written by createArguments. onCreate reads the arguments,
 * onCreateView builds and configures the views and starts the load, and onResume sets the activity
 * title. loadUrl and reload reuse the url field. Back presses step through the page history,
 * certificate errors are shown to the user as a choice, and downloads are handed to another
 * activity.
 */
package idv.kuma.app.komica.fragments

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import idv.kuma.app.komica.R
import idv.kuma.app.komica.fragments.callback.BaseFragment
import idv.kuma.app.komica.ui.KomicaWebViewClient
import idv.kuma.app.komica.util.AppLog

class WebViewFragment : BaseFragment() {
    /**
     * Read from the arguments in onCreate and replaced by loadUrl. reload loads it again.
     */
    private var url: String? = null
    private var title: String? = null
    private var progressBar: ProgressBar? = null
    private var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These keys must match those written in createArguments.
        this.url = arguments?.getString("key_web_url");
        this.title = arguments?.getString("key_web_title")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The views are created in code: a vertical LinearLayout with the progress bar first and
        // the web view below it.
        val root = LinearLayout(activity)
        root.orientation = LinearLayout.VERTICAL
        root.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        progressBar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
        progressBar?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A maximum of 100 matches the 0 to 100 range that onProgressChanged reports.
        progressBar?.max = 100

        webView = WebView(activity)
        webView?.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webView?.loadUrl(url)
        webView?.settings?.userAgentString = "Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30"
        webView?.settings?.setSupportZoom(true)
        webView?.settings?.builtInZoomControls = true
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.loadWithOverviewMode = true
        webView?.settings?.useWideViewPort = true
        // Moves the bar as the page loads, for example to half width when newProgress is 50.
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar?.progress = newProgress
            }
        }
        webView?.webViewClient = object : KomicaWebViewClient(progressBar) {
            override fun onLoadResource(view: WebView, url: String) {
                super.onLoadResource(view, url)
                AppLog.logDebug("WebUrl", "url: $url")
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                AppLog.logDebug("WebUrl", "url: $url")
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                AppLog.logDebug("WebUrl", "url: $url")
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                super.onReceivedHttpError(view, request, errorResponse)
            }

            // Hides the progress bar. Without an activity it returns without showing a dialog and
            // without calling proceed or cancel. Otherwise the user's choice calls proceed or
            // cancel on the handler.
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError?) {
                progressBar?.visibility = View.GONE
                if (activity == null)
                    return
                val builder = AlertDialog.Builder(activity)
                builder.setMessage(R.string.alert_error_ssl_cert_invalid)
                builder.setPositiveButton(
                    R.string.alert_error_ssl_cert_continue
                ) { dialog, which -> handler.proceed() }
                builder.setNegativeButton(
                    R.string.alert_error_ssl_cert_cancel
                ) { dialog, which -> handler.cancel() }
                builder.create().show()
            }
        }
        // Only the URL is used: it is opened with an ACTION_VIEW intent, and the other download
        // details are ignored.
        webView?.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        }
        root.addView(progressBar)
        root.addView(webView)
        return root
    }

    /**
     * Always stores the URL. It is loaded now only if a web view exists; otherwise the next
     * onCreateView loads the stored value.
     */
    fun loadUrl(url: String) {
        this.url = url
        if (webView != null)
            webView!!.loadUrl(url)
    }

    override fun onResume() {
        super.onResume()
        // The title is set on every resume, so it is restored after another screen changed it.
        activity?.title = this.title
    }

    /**
     * Returns false after stepping back one page in the web view's history. Returns true when
     * there is no web view or no earlier page.
     */
    override fun onBackPressed(): Boolean {
        if (webView != null && webView!!.canGoBack()) {
            webView?.goBack()
            return false
        }
        return true
    }

    /**
     * Reloads the last stored URL through loadUrl and does nothing when none was ever set.
     */
    fun reload() {
        if (url != null)
            this.loadUrl(url!!)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The web view goes with the view (taken out of it first); a recreated view builds a new one.
        (webView?.parent as? ViewGroup)?.removeView(webView)
        webView?.destroy()
        webView = null
    }

    companion object FragmentFactory {
        fun newInstance(url: String, title: String): WebViewFragment {
            val webViewFragment = WebViewFragment()
            webViewFragment.arguments = createArguments(url, title)
            return webViewFragment
        }

        /**
         * The bundle is expected to use the keys that createArguments writes.
         */
        fun newInstance(args: Bundle): WebViewFragment {
            val webViewFragment = WebViewFragment()
            webViewFragment.arguments = args
            return webViewFragment
        }

        fun createArguments(url: String, title: String): Bundle {
            val args = Bundle()
            args.putString("key_web_url", url)
            args.putString("key_web_title", title)
            return args
        }
    }
}
