package idv.kuma.app.komica.ui

import android.app.Activity
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent

/**
 * Opens links in a custom tab when a browser offers them, else through the fallback.
 */
object CustomTabsHelper {

    fun launchPreferred(activity: Activity, customTabsIntent: CustomTabsIntent, uri: Uri, fallback: WebViewUrlOpener) {
        val packageName = CustomTabsClient.getPackageName(activity, null)
        if (packageName == null) {
            fallback.openUri(activity, uri)
            return
        }
        customTabsIntent.intent.setPackage(packageName)
        customTabsIntent.launchUrl(activity, uri)
    }
}
