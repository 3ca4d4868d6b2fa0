/*
 * Downloads the menu as JSON, parses it into KomicaMenuGroup objects and publishes them through a
 * shared instance. fetchMenu runs the request on its own executor and builds groups and members in
 * response order. It stores selected members with AccountManager, replaces groups, and then posts
 * onLoaded to every loaded listener on the main thread, whether the request succeeds or fails.
 * getMember maps a running id across all groups back to one member, so it reads whatever groups
 * the last fetch stored. Update listeners are held separately and hear only notifyUpdated, which
 * callers trigger directly.
 */
package idv.kuma.app.komica.auth

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.androidnetworking.interfaces.StringRequestListener
import com.rx2androidnetworking.Rx2AndroidNetworking
import com.androidnetworking.error.ANError
import com.bumptech.glide.Glide
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import idv.kuma.app.komica.analytics.WebUrlFormatterUtils
import idv.kuma.app.komica.entities.KomicaMenuGroup
import idv.kuma.app.komica.entities.KomicaMenuMember
import idv.kuma.app.komica.entities.KomicaMenuMemberJson
import idv.kuma.app.komica.util.AppLog
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONException

class MenuLoader {

    /**
     * Each finished fetch replaces the whole list rather than changing it in place; getMember
     * forces it to be non-null.
     */
    var groups: List<KomicaMenuGroup>? = ArrayList()

    private var remoteConfig: FirebaseRemoteConfig? = null

    /**
     * Listeners are never removed, so each one stays for the life of the loader; fetchMenu's
     * callbacks iterate these lists on the main thread.
     */
    private val loadedListeners = ArrayList<LoadedListener>()
    private val updateListeners = ArrayList<UpdateListener>()

    object MenuType {
        val typeOne: Int = 1
        val typeTwo: Int = 2
        val typeThree: Int = 3
        val typeFour: Int = 4
        val typeFive: Int = 5
    }

    interface LoadedListener {
        fun onLoaded()
    }

    interface UpdateListener {
        fun onUpdated()
    }

    companion object {
        private val TAG = MenuLoader::class.java.simpleName

        /**
         * Returns the MenuLoader held by InstanceHolder, which is created on first access, and its
         * init applies the remote config settings at that point.
         */
        val instance: MenuLoader
            get() = InstanceHolder.menuLoader
    }

    private object InstanceHolder {
        val menuLoader = MenuLoader()
    }

    init {
        groups = ArrayList()
        initRemoteConfig()
    }

    fun initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance()
        // Remote config fetches are throttled to at most one per 4200 seconds, which is 70
        // minutes.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setDeveloperModeEnabled(false)
            .setMinimumFetchIntervalInSeconds(4200L)
            .build()
        remoteConfig?.setConfigSettings(configSettings)
    }


    fun fetchMenu() {

        val userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/75.0.3770.142 Safari/537.36"
        // GET request with a fixed browser user agent, run on its own single-thread executor
        Rx2AndroidNetworking.get(WebUrlFormatterUtils.getMenuUrl())
            .addHeaders("User-Agent", userAgent)
            .setExecutor(Executors.newSingleThreadExecutor())
            .doNotCacheResponse()
            .getResponseOnlyFromNetwork()
            .build()
            .getAsString(object : StringRequestListener {
                // This runs on the request's executor thread, not the main thread, so listeners
                // are reached only through the Handler post below.
                override fun onResponse(response: String) {
                    AppLog.logVerbose(TAG, response)
                    val list = ArrayList<KomicaMenuGroup>()

                    try {
                        val arrayGroup = JSONArray(response)
                        val size = arrayGroup.length()
                        for (i in 0 until size) {
                            val jGroup = arrayGroup.getJSONObject(i)

                            val title = jGroup.getString("title")

                            val group = KomicaMenuGroup()
                            // Sort order and flags both take the group's index in the array, so
                            // the third group gets 2 for each.
                            group.setSortOrder(i)
                            group.setFlags(i)
                            group.title = title

                            val jsonArrayMember = arrayGroup.getJSONObject(i).getJSONArray("member")
                            val members = ArrayList<KomicaMenuMember>()

                            val memberSize = jsonArrayMember.length()
                            for (j in 0 until memberSize) {
                                val currentMenuItem = jsonArrayMember.getJSONObject(j)

                                val memberTitle = currentMenuItem.getString(KomicaMenuMember.Key.TITLE_KEY)
                                val memberUrl = currentMenuItem.getString(KomicaMenuMember.Key.URL_KEY)
                                val memberId = currentMenuItem.getInt(KomicaMenuMember.Key.ID_KEY)
                                val memberType = currentMenuItem.getInt(KomicaMenuMember.Key.TYPE_KEY)

                                // The member carries its group's title and any children parsed
                                // from the branch array; optJSONArray yields null when that key is
                                // absent instead of throwing.
                                val member = KomicaMenuMember(
                                        memberTitle,
                                        memberUrl,
                                        memberId,
                                        memberType,
                                        group.getTitle(),
                                        KomicaMenuMemberJson.CONVERTER.parseChildren(
                                                currentMenuItem.getString(KomicaMenuMember.Key.TITLE_KEY),
                                                currentMenuItem.optJSONArray(KomicaMenuMember.Key.BRANCH_KEY)))


                                members.add(member)

                                // Every member goes into the group, but only those passing
                                // isFavorite are also stored with the account manager.
                                if (AccountManager.instance.isFavorite(
                                                2,
                                                member.title,
                                                group.getTitle()
                                        )) {

                                    AccountManager.instance.saveMember(
                                            2,
                                            member.title,
                                            member)
                                }
                            }
                            group.members = members
                            list.add(group)
                        }
                        // Favorites sync starts only after every group has parsed, and only for a
                        // logged-in user with a user id; a parse failure skips it.
                        if (AccountManager.instance.isLoggedIn) {
                            val uid = AccountManager.instance.userProfile.userId
                            if (uid != null) {
                                CloudSync.instance.loadFavorites(uid, 2)
                            }
                        }


                    } catch (e: JSONException) {
                        // On a JSON error the loop stops. Groups finished before the bad entry
                        // stay in list and are still published, and members saved earlier stay
                        // saved.
                        e.printStackTrace()
                    }

                    // This assignment happens off the main thread, before the listeners are
                    // notified.
                    groups = list
                    Handler(Looper.getMainLooper()).post(object : Runnable {
                        override fun run() {
                            for (loadedListener in loadedListeners) {
                                loadedListener.onLoaded()
                            }
                        }
                    })
                }

                // A failed fetch keeps the groups as they were; the listeners still hear that it ended.
                override fun onError(error: ANError) {
                    Handler(Looper.getMainLooper()).post { loadedListeners.forEach { it.onLoaded() } }
                }
            })
    }

    /**
     * Calls the update listeners synchronously on the caller's thread.
     */
    fun notifyUpdated() {
        for (updateListener in updateListeners) {
            updateListener.onUpdated()
        }
    }

    /**
     * Glide clears its memory cache on the calling thread, which Glide expects to be the main
     * thread, but its disk cache must be cleared off the main thread, so CacheClearTask runs on a
     * new thread.
     */
    fun clearCache(context: Context) {
        Glide.get(context).clearMemory()
        val thread = Thread(CacheClearTask(context))
        thread.start()
    }

    fun addUpdateListener(listener: UpdateListener) {
        updateListeners.add(listener)
    }

    fun addLoadedListener(loadedListener: LoadedListener) {
        loadedListeners.add(loadedListener)
    }

    // ids run across all groups; a group's first member id is its offset
    fun getMember(id : Int): KomicaMenuMember? {
        // Worked example: with groups of 3 and 4 members and id 5, accumSize is 3 after the first
        // group and 7 after the second, so id 5 falls in the second group. The index is then 5
        // minus that group's first member id, which is 2 if that id is 3. Ids past the total
        // return null, and an empty group never matches because it leaves accumSize unchanged.
        var accumSize = 0
        var member: KomicaMenuMember? = null
        for (group in groups!!) {
            accumSize += group.members.size
            if (id < accumSize) {
                member = group.members[id - group.members[0].id]
                break
            }
        }
        return member
    }
}
