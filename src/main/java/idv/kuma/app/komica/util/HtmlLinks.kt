/*
 * Renders HTML into a TextView and makes its links respond to taps. YouTube links go to
 * YoutubeLoader. Other http links open in a Custom Tab coloured with colorPrimary, or through
 * CustomTabsHelper when no activity resolves the Custom Tabs intent.
 */
package idv.kuma.app.komica.util

import android.app.Activity
import android.net.Uri
import android.os.Build
import android.text.Html
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import idv.kuma.app.komica.R
import idv.kuma.app.komica.auth.YoutubeLoader
import idv.kuma.app.komica.ui.CustomTabsHelper
import idv.kuma.app.komica.ui.LinkClickMovementMethod
import idv.kuma.app.komica.ui.WebViewUrlOpener

/**
 * A null html returns early and leaves the current text and movement method unchanged.
 */
fun TextView.setHtmlText(html: String?) {
    if (html == null) {
        return
    }
    // The two-argument fromHtml exists from API 24 onward, and older versions fall back to the
    // one-argument form.
    this.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
    } else {
        Html.fromHtml(html)
    }
    val linkMovementMethod = LinkClickMovementMethod()
    linkMovementMethod.listener = object : LinkClickMovementMethod.LinkClickListener {
        override fun onLinkClick(textView: TextView, uri: Uri) {
            // The YouTube check comes first, so YouTube http URLs never reach the Custom Tab
            // branch. Links matching neither test, such as mailto:, are ignored.
            if (uri.toString().contains("youtube") || uri.toString().contains("youtu.be")) {
                        YoutubeLoader.instance.loadYoutubeVideo(context, uri.toString())
            } else if (uri.toString().startsWith("http")) {
                val customTabsBuilder = CustomTabsIntent.Builder()
                customTabsBuilder.setToolbarColor(ContextCompat.getColor(this@setHtmlText.context, R.color.colorPrimary))
                val customTabsIntent = customTabsBuilder.build()
                // Check whether any app can handle the Custom Tabs intent.
                if (context.packageManager.queryIntentActivities(customTabsIntent.intent, 0).size == 0) {
                    // The cast requires the TextView's context to be an Activity, or it throws
                    // ClassCastException.
                    CustomTabsHelper.launchPreferred(context as Activity, customTabsIntent, uri, WebViewUrlOpener())
                } else {
                    customTabsIntent.launchUrl(context, uri)
                }
            }
        }

        override fun onEmptyTap() {
            // do nothing
        }

    }
    // Without this movement method, the links in the Spanned text would not react to taps.
    this.movementMethod = linkMovementMethod
}
