/*
 * Sets up the app's SDKs once when the process starts. onCreate starts the ad SDKs, then calls
 * initSdks, then registers an in-app message click listener. initSdks starts Crashlytics, Twitter,
 * the Firebase instance id lookup, account and app context singletons, Facebook app events,
 * networking, and a Glide-backed drawer image loader. The lifecycle and callback-registration
 * overrides only call super and write a debug log line.
 */
package idv.kuma.app.komica

import android.app.Application
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log
import android.widget.ImageView
import com.androidnetworking.AndroidNetworking
import com.bumptech.glide.Glide
import com.crashlytics.android.Crashlytics
import com.facebook.ads.AudienceNetworkAds
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.firebase.iid.InstanceIdResult
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader
import com.mikepenz.materialdrawer.util.DrawerImageLoader
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import idv.kuma.app.komica.auth.AccountManager
import idv.kuma.app.komica.context.AppContext
import idv.kuma.app.komica.ui.InAppClickListener
import idv.kuma.app.komica.util.AppLog
import io.fabric.sdk.android.Fabric

class KomicaApplication : Application() {

    /**
     * A single shared listener object, so every instance id request reuses it and logs the id and
     * token on two lines.
     */
    object InstanceIdListener : OnSuccessListener<InstanceIdResult> {
        override fun onSuccess(instanceIdResult: InstanceIdResult) {
            AppLog.logDebug(TAG, "FirebaseInstanceId: ${instanceIdResult.id}\n${instanceIdResult.token}")
        }
    }

    override fun onCreate() {
        super.onCreate()
        // init ads
        MobileAds.initialize(this)
        AudienceNetworkAds.initialize(this)
        // Runs after both ad SDKs have been initialized and before the in-app message click
        // listener is added.
        initSdks()
        // in-app message clicks are logged
        FirebaseInAppMessaging.getInstance().addClickListener(InAppClickListener())
    }

    private fun initSdks() {
        // Crashlytics is started first, ahead of the other SDKs set up in this method.
        Fabric.with(this, Crashlytics())
        // Builds the Twitter config from the consumer key and secret in string resources, with
        // debug off and the logger set to DEBUG.
        val config = TwitterConfig.Builder(this)
                .logger(DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(TwitterAuthConfig(getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_secret)))
                .debug(false)
                .build()
        Twitter.initialize(config)
        // firebase instance id and token
        // The result arrives asynchronously and only success is handled, so failures produce no
        // log line.
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(InstanceIdListener)
        // init account manager
        AccountManager.init(applicationContext)
        // init app context
        AppContext.getInstance(applicationContext)
        // fb sdk
        AppEventsLogger.activateApp(this)
        AudienceNetworkAds.isInAdsProcess(applicationContext)
        AndroidNetworking.initialize(applicationContext)
        // drawer image loading backed by Glide
        DrawerImageLoader.init(GlideImageLoader())
    }

    override fun onLowMemory() {
        super.onLowMemory()
        AppLog.logDebug(TAG, "onLowMemory")
    }

    override fun onTerminate() {
        super.onTerminate()
        AppLog.logDebug(TAG, "onTerminate")
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        AppLog.logDebug(TAG, "onTrimMemory: $level")
    }

    /**
     * Registration is delegated to super first, so callers keep the normal behaviour and this
     * override only adds a log line.
     */
    override fun registerActivityLifecycleCallbacks(callback: ActivityLifecycleCallbacks?) {
        super.registerActivityLifecycleCallbacks(callback)
        AppLog.logDebug(TAG, "registerActivityLifecycleCallbacks")
    }

    override fun unregisterActivityLifecycleCallbacks(callback: ActivityLifecycleCallbacks?) {
        super.unregisterActivityLifecycleCallbacks(callback)
        AppLog.logDebug(TAG, "unregisterActivityLifecycleCallbacks")
    }

    companion object {
        /**
         * The simple class name, used as the tag for every log call in this class.
         */
        val TAG: String = KomicaApplication::class.java.simpleName
    }

    /**
     * Lets the drawer load images through Glide. set starts a load that shows the placeholder
     * until the image arrives, and cancel stops it for the same view.
     */
    class GlideImageLoader : AbstractDrawerImageLoader() {

        /**
         * progressIndicatorTag is not used.
         */
        override fun set(imageView: ImageView, uri: Uri, placeholder: Drawable, progressIndicatorTag: String?) {
            // The request is bound to the view's context, so Glide ties it to that context's
            // lifecycle.
            Glide.with(imageView.context).load(uri).placeholder(placeholder).into(imageView)
        }

        override fun cancel(imageView: ImageView) {
            // Clearing the view cancels any pending load for it, so a reused view does not later
            // receive an older image.
            Glide.with(imageView).clear(imageView)
        }
    }

}
