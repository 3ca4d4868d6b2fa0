/*
 * Holds app-wide settings and the board menu in one lazily created shared instance. loadMenu
 * downloads the menu JSON (or uses the caller's fallback text on any network error), and parseMenu
 * turns it into groups, swaps them into menuGroups and tells menu listeners on the main thread.
 * fetchRemoteConfig fetches and activates Firebase Remote Config, copies a few numeric and version
 * values into fields, runs the caller's callback, and may switch login on and notify login
 * listeners. The rest are lookups over menuGroups, a login dialog, launchers for the video player
 * screen and an image-URL collector for posts.
 */
package idv.kuma.app.komica.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.androidnetworking.interfaces.StringRequestListener
import com.androidnetworking.error.ANError
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.rx2androidnetworking.Rx2AndroidNetworking
import idv.kuma.app.komica.R
import idv.kuma.app.komica.activities.KAdsPlayerActivity
import idv.kuma.app.komica.analytics.AnalyticsEvents
import idv.kuma.app.komica.analytics.WebUrlFormatterUtils
import idv.kuma.app.komica.auth.callback.ActionCallback
import idv.kuma.app.komica.entities.KPostImage
import idv.kuma.app.komica.entities.KomicaMenuGroup
import idv.kuma.app.komica.entities.KomicaMenuMember
import idv.kuma.app.komica.entities.KomicaMenuMemberJson
import idv.kuma.app.komica.entities.post.ThreadPost
import idv.kuma.app.komica.util.AppLog
import idv.kuma.app.komica.util.createEventBundle
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONException

class AppConfigManager {

    var loginRequired: Boolean = false
    /**
     * Writes take the instance's monitor. Within this class only fetchRemoteConfig assigns it, and
     * only while it is false, so here it can go from false to true but never back.
     */
    var loginEnabled:Boolean = false
        set(value) {
            synchronized(this) {
                field = value
            }
        }

    private val loginListeners: MutableList<ConfigListener> = mutableListOf()

    private var remoteConfig: FirebaseRemoteConfig? = null
    var adCount :Int=0
    val lastFetch: Long = 0
    /**
     * Starts at 100 and is overwritten from remote config after each successful fetch and
     * activation.
     */
    var animeFinishNativePercent: Int = 100
        private set
    var forceUpdateVersionCode:Int=0
    private var currentVersionCode:Int=0
    private var currentVersion:String?=null
    /**
     * parseMenu replaces this list as a whole rather than editing it, so a reader holding the old
     * list never sees it change under it.
     */
    var menuGroups: List<KomicaMenuGroup> = arrayListOf()
        private set
    var defaultMessage: String = "This is default message."
    var displayMode = 1
    private val menuListeners:MutableList<MenuListener> = mutableListOf()

    class MenuKeys {
        companion object {
            @JvmField var MODE_ONE = 1
            @JvmField var MODE_TWO = 2
            @JvmField var MODE_THREE = 3
            @JvmField var MODE_FOUR = 4
            @JvmField var MODE_FIVE = 5
            @JvmField var MODE_SIX = 6

            @JvmField var MODE_TEN = 10

            @JvmField var MODE_ELEVEN = 11

            @JvmField var MODE_HUNDRED = 100
        }
    }

    /**
     * The holder object is initialized on first access, so the JVM creates exactly one
     * AppConfigManager, and only when instance is first read.
     */
    private object InstanceHolder {
        internal val instance: AppConfigManager = AppConfigManager()
    }

    /**
     * onDataChanged comes only from notifyLoginListeners; onLoginChanged comes from a login-switch
     * change in fetchRemoteConfig and from the dialog's negative button.
     */
    interface ConfigListener {
        fun onDataChanged()
        fun onLoginChanged()
    }

    /**
     * Both callbacks are delivered through a main-looper post, so they run on the UI thread.
     */
    interface MenuListener {
        fun onMenuChanged()
        fun onSettingsChanged()
    }

    /**
     * FirebaseRemoteConfig.getInstance needs the default FirebaseApp to be initialized, so the
     * first read of instance must happen after that.
     */
    constructor() {
        menuGroups = ArrayList()
        initRemoteConfig()
    }

    fun initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance()
    }

    fun notifySettingsChanged() {
        // parseMenu runs on the network executor's thread; posting here moves the listener calls
        // onto the UI thread.
        Handler(Looper.getMainLooper()).post {
            menuListeners.forEach { listener ->
                listener.onSettingsChanged()
            }
        }
    }

    fun notifyMenuChanged() {
        Handler(Looper.getMainLooper()).post {
            menuListeners.forEach { listener ->
                listener.onMenuChanged()
            }
        }
    }

    /**
     * Unlike the menu notifications, this calls listeners at once on the caller's thread.
     */
    fun notifyLoginListeners() {
        loginListeners.forEach { listener -> listener.onDataChanged() }
    }

    /**
     * Builds into a local list and publishes it at the end. On a JSONException the groups finished
     * before the bad entry are kept: if the third group has no "title", menuGroups ends up with
     * the first two. Members already stored as favorites are saved again with the freshly parsed
     * object.
     */
    private fun parseMenu(response: String) {
        val menuGroups = ArrayList<KomicaMenuGroup>()
        try {
            val jsonArray = JSONArray(response)
            val groupSize = jsonArray.length()
            for (i in 0 until groupSize) {
                val groupTitle = jsonArray.getJSONObject(i).getString("title")
                val menuGroup = KomicaMenuGroup()
                // Sort order and flags both take the group's position in the JSON array.
                menuGroup.setSortOrder(i)
                menuGroup.setFlags(i)
                menuGroup.title = groupTitle
                val members = jsonArray.getJSONObject(i).getJSONArray("member")
                val komicaMenuMembers = ArrayList<KomicaMenuMember>()
                val memberSize = members.length()
                for (j in 0 until memberSize) {
                    val jsonObject = members.getJSONObject(j)
                    val title = jsonObject.getString(KomicaMenuMember.Key.TITLE_KEY)
                    val url = jsonObject.getString(KomicaMenuMember.Key.URL_KEY)
                    val id = jsonObject.getInt(KomicaMenuMember.Key.ID_KEY)
                    val type = jsonObject.getInt(KomicaMenuMember.Key.TYPE_KEY)
                    val komicaMenuMember = KomicaMenuMember(title,
                        url,
                        id,
                        type,
                        menuGroup.title,
                        KomicaMenuMemberJson.CONVERTER.parseChildren(jsonObject.getString(
                            KomicaMenuMember.Key.TITLE_KEY), jsonObject.optJSONArray(
                            KomicaMenuMember.Key.BRANCH_KEY)))
                    komicaMenuMembers.add(komicaMenuMember)
                    if (AccountManager.instance.isFavorite(1,
                            komicaMenuMember.title, menuGroup.title)) {
                        AccountManager.instance.saveMember(1,
                            komicaMenuMember.title, komicaMenuMember)
                    }
                }
                menuGroup.members = komicaMenuMembers
                menuGroups.add(menuGroup)
            }
            // After a complete parse, a logged-in user's favorites are reloaded through CloudSync.
            // This is skipped when userId is null or when parsing threw.
            if (AccountManager.instance.isLoggedIn) {
                val userId = AccountManager.instance.userProfile.userId
                userId?.also {
                    CloudSync.instance.loadFavorites(it, 1)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Assigned and announced even after a parse failure, so invalid JSON leaves listeners with
        // a partial or empty menu.
        this.menuGroups = menuGroups
        notifyMenuChanged()
    }

    fun isAvailable(): Boolean {
        return true
    }

    /**
     * Glide requires clearMemory on the main thread and clearDiskCache off it, hence the separate
     * thread.
     */
    fun clearCache(context: Context) {
        Glide.get(context).clearMemory()
        Thread(Runnable { Glide.get(context).clearDiskCache() }).start()
    }

    fun loadMenu(fallback: String) {
        // Network only with no response cache, so being offline or any HTTP error sends parseMenu
        // the fallback text instead. Each call creates a new single-thread executor.
        val request = Rx2AndroidNetworking.get(WebUrlFormatterUtils.getMenuUrl()).setExecutor(Executors.newSingleThreadExecutor()).doNotCacheResponse().getResponseOnlyFromNetwork().build()
        request.getAsString(object : StringRequestListener {
            override fun onError(error: ANError) {
                parseMenu(fallback)
            }

            override fun onResponse(response: String) {
                parseMenu(response)
            }
        })
    }

    fun addLoginListener(listener: ConfigListener) {
        loginListeners.add(listener)
    }

    fun removeLoginListener(listener: ConfigListener) {
        loginListeners.remove(listener)
    }

    fun addMenuListener(listener: MenuListener) {
        menuListeners.add(listener)
    }

    fun removeMenuListener(listener: MenuListener) {
        menuListeners.remove(listener)
    }

    /**
     * fetch(0) asks for values with zero cache expiration. On fetch failure only a warning is
     * logged and the callback is never invoked. After a successful fetch the values are read once
     * activation completes, whatever its outcome.
     */
    fun fetchRemoteConfig(callback: ActionCallback?) {
        remoteConfig?.also {
            val task = it.fetch(0)
            task?.addOnCompleteListener(object : OnCompleteListener<Void> {
                override fun onComplete(task: Task<Void>) {
                    if (task.isSuccessful) {
                        // The fetched values are read once they are active.
                        remoteConfig?.activate()?.addOnCompleteListener {
                            // Remote Config returns 0 for a missing long key; the elvis defaults
                            // apply only when remoteConfig is null.
                            animeFinishNativePercent = remoteConfig?.getLong("anime_finish_native_percent")?.toInt() ?: 0
                            forceUpdateVersionCode = remoteConfig?.getLong("force_update_version_code2")?.toInt() ?: 0
                            currentVersionCode = remoteConfig?.getLong(versionKeyPrefix() + "current_version_code")?.toInt() ?: 0
                            currentVersion = remoteConfig?.getString(versionKeyPrefix() + "current_version") ?: "1"
                            callback?.onComplete()
                            // Example: loginEnabled false and switch_login true sets loginEnabled,
                            // refreshes the account and notifies login listeners. A false switch
                            // changes nothing. Once loginEnabled is true this whole block is
                            // skipped.
                            if (!loginEnabled) {
                                val switch = remoteConfig!!.getBoolean("switch_login")
                                if (switch != loginEnabled) {
                                    loginEnabled = switch
                                    if (loginEnabled) {
                                        AccountManager.instance.refresh()
                                    }
                                    loginListeners.forEach { listener ->
                                        listener.onLoginChanged()
                                    }
                                }
                                AppLog.logWarning(TAG, "switch: $loginEnabled")
                            }
                        }
                    } else {
                        AppLog.logWarning(TAG, "task is successful: " + task.isSuccessful)
                    }
                }
            })
        }
    }

    /**
     * Linear scan in group order with exact string equality; the first match wins.
     */
    fun findMemberByUrl(url: String): KomicaMenuMember? {
        menuGroups.forEach { menuGroup ->
            val found = menuGroup.members.find {
                url == it.url
            }
            if (found != null) {
                return found
            }
        }
        return null
    }

    /**
     * Passes a single source URL; openVideoPlaylist sends the same extras but with a URL list
     * under a different key.
     */
    fun openVideoPlayer(context: Context, title: String, url: String, original: String, from: String, adsSwitch: Boolean) {
        val intent = Intent(context, KAdsPlayerActivity::class.java)
        intent.putExtra("video_ads_switch", adsSwitch)
        intent.putExtra("exo_source_original_url", original)
        intent.putExtra("exo_source_url", url)
        intent.putExtra("exo_source_title", title)
        intent.putExtra("exo_source_from", from)
        context.startActivity(intent)
    }

    /**
     * context must be an Activity because the positive button casts it for sign-in. noAutoDismiss
     * keeps buttons from closing the dialog: the positive one dismisses it explicitly after
     * starting sign-in, while the negative one only marks the account verified and notifies
     * listeners, leaving it open.
     */
    fun showLoginDialog(context: Context): MaterialDialog {
        val dialog = MaterialDialog(context)
        dialog.title(R.string.declared_verify_title)
        dialog.noAutoDismiss()
        dialog.positiveButton(R.string.login_third_party) { _ ->
            FirebaseAnalytics.getInstance(context)
                .logEvent(AnalyticsEvents.dialogEvent,
                    createEventBundle("", "", ""))
            AuthManager.instance.signIn(context as Activity)
            dialog.dismiss()
        }
        dialog.negativeButton(R.string.message_verify) { _ ->
            AccountManager.instance.verified = true
            loginListeners.forEach {
                it.onLoginChanged()
            }
        }
        dialog.show()
        dialog.getActionButton(WhichButton.POSITIVE).updateTextColor(ContextCompat.getColor(context, R.color.md_blue_500))
        dialog.getActionButton(WhichButton.NEGATIVE).updateTextColor(ContextCompat.getColor(context, R.color.md_orange_500))
        return dialog
    }

    fun openVideoPlaylist(context: Context, title: String, urlList: ArrayList<String>, original: String, from: String, adsSwitch: Boolean) {
        val intent = Intent(context, KAdsPlayerActivity::class.java)
        intent.putExtra("video_ads_switch", adsSwitch)
        intent.putExtra("exo_source_original_url", original)
        intent.putStringArrayListExtra("exo_source_url_list", urlList)
        intent.putExtra("exo_source_title", title)
        intent.putExtra("exo_source_from", from)
        context.startActivity(intent)
    }

    /**
     * Returns the first member with this id in group order, or null.
     */
    fun findMemberById(id: Int): KomicaMenuMember? {
        menuGroups.forEach { menuGroup ->
            val found = menuGroup.members.find {
                id == it.id
            }
            if (found != null) {
                return found
            }
        }
        return null
    }

    /**
     * Case-sensitive substring match. An empty keyword gives an empty list, members with a null
     * title never match, and a member present in two groups appears twice.
     */
    fun searchMembers(keyword: String): List<KomicaMenuMember> {
        return if (keyword.isEmpty()) {
            emptyList()
        } else {
            mutableListOf<KomicaMenuMember>().apply {
                menuGroups.forEach { group ->
                    addAll(group.members.filter { member ->
                        member.title?.contains(keyword) == true
                    })
                }
            }
        }
    }

    /**
     * Appends to both lists without clearing them, keeping them index-aligned. The post's own
     * images come first, then each block's. Each URL is the full one when hasFullUrl is true,
     * otherwise the thumbnail, and an empty string when that is null.
     */
    fun collectPostImages(
        post: ThreadPost,
        imageUrlList: MutableList<String>,
        imageList: MutableList<KPostImage>,
    ) {
        post.images.forEach {
            val url = if (it.hasFullUrl()) {
                it.fullUrl ?: ""
            } else {
                it.thumbUrl ?: ""
            }
            imageUrlList.add(url)
            imageList.add(it)
        }
        post.blocks?.forEach { postBlock ->
            postBlock.images.forEach {
                val url = if (it.hasFullUrl()) {
                    it.fullUrl ?: ""
                } else {
                    it.thumbUrl ?: ""
                }
                imageUrlList.add(url)
                imageList.add(it)
            }
        }
    }

    // Prefix for the version keys read from remote config
    private fun versionKeyPrefix(): String = ""

    companion object Accessors {

        private val TAG = AppConfigManager::class.java.simpleName

        /**
         * Static accessor for Java callers.
         */
        @JvmStatic
        val instance: AppConfigManager get() = InstanceHolder.instance
    }
}
