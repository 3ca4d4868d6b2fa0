package idv.kuma.app.komica.js

import android.webkit.JavascriptInterface

/**
 * Object added to a WebView with addJavascriptInterface: the page's script calls
 * `window.<name>.onResponse(html)` and the HTML goes to the listener (on the WebView's JavaScript
 * thread, not the main thread).
 */
class JsBridge(private val listener: ResponseListener) {

    interface ResponseListener {
        fun onResponse(html: String)
    }

    @JavascriptInterface
    fun onResponse(html: String) {
        listener.onResponse(html)
    }
}
