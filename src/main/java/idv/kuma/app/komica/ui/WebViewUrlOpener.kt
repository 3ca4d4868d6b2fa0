/*
 * Starts WebViewActivity for a link, sending the link's text as both the URL extra and the title
 * extra.
 */
package idv.kuma.app.komica.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import idv.kuma.app.komica.activities.WebViewActivity

/**
 * Opens a link in the app's own web view.
 */
class WebViewUrlOpener {

    fun openUri(activity: Activity, uri: Uri) {
        val intent = Intent(activity, WebViewActivity::class.java)
        intent.putExtra("key_web_url", uri.toString())
        intent.putExtra("key_web_title", uri.toString())
        activity.startActivity(intent)
    }
}
