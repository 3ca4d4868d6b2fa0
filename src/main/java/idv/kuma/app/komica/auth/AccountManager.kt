package idv.kuma.app.komica.auth

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import idv.kuma.app.komica.auth.callback.MenuLoadListener
import idv.kuma.app.komica.entities.KomicaMenuMember
import idv.kuma.app.komica.entities.KomicaMenuMemberJson
import idv.kuma.app.komica.entities.UserProfile
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

/**
 * The account state of this device: login and profile, points, ad-free and anime-access expiry,
 * favourites per menu type, interstitial frequency. Everything is kept in SharedPreferences so it
 * survives a restart; points and expiry changes also go to CloudSync.
 */
class AccountManager private constructor(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val favorites = HashMap<Int, JSONObject>()
    private var menuLoadListener: MenuLoadListener? = null

    val userProfile = UserProfile()

    val isLoggedIn: Boolean
        get() = userProfile.userId != null

    var verified: Boolean
        get() = prefs.getBoolean(KEY_VERIFIED, false)
        set(value) = prefs.edit().putBoolean(KEY_VERIFIED, value).apply()

    var useThumbnails: Boolean
        get() = prefs.getBoolean(KEY_THUMBNAILS, true)
        set(value) = prefs.edit().putBoolean(KEY_THUMBNAILS, value).apply()

    var syncTime: Long
        get() = prefs.getLong(KEY_SYNC_TIME, 0L)
        set(value) = prefs.edit().putLong(KEY_SYNC_TIME, value).apply()

    val displayMessageChannel: Int
        get() = prefs.getInt(KEY_MESSAGE_CHANNEL, 0)

    init {
        loadUserProfile()
    }

    private fun loadUserProfile() = userProfile.apply {
        userId = prefs.getString(KEY_USER_ID, null)
        name = prefs.getString(KEY_NAME, null)
        email = prefs.getString(KEY_EMAIL, null)
        image = prefs.getString(KEY_IMAGE, null)
        coverPic = prefs.getString(KEY_COVER, null)
        points = prefs.getInt(KEY_POINTS, 0)
        freeExpired = prefs.getLong(KEY_FREE_EXPIRED, 0L)
        animePageExpired = prefs.getLong(KEY_ANIME_EXPIRED, 0L)
        prefs.getString(KEY_ACCESS_LIST, null)?.let { list ->
            page7daysAccessList = ArrayList(list.split(',').map { it.toLong() })
        }
        setPremium(prefs.getBoolean(KEY_PREMIUM, false))
    }

    fun saveUserProfile() {
        prefs.edit()
            .putString(KEY_USER_ID, userProfile.userId)
            .putString(KEY_NAME, userProfile.name)
            .putString(KEY_EMAIL, userProfile.email)
            .putString(KEY_IMAGE, userProfile.image)
            .putString(KEY_COVER, userProfile.coverPic)
            .putInt(KEY_POINTS, userProfile.points)
            .putLong(KEY_FREE_EXPIRED, userProfile.freeExpired)
            .putLong(KEY_ANIME_EXPIRED, userProfile.animePageExpired)
            .putString(KEY_ACCESS_LIST, userProfile.page7daysAccessList.joinToString(","))
            .putBoolean(KEY_PREMIUM, userProfile.isPremium())
            .apply()
    }

    /**
     * Forgets the signed-in identity (id, name, email, pictures, tokens, devices). Points, expiry
     * dates and favourites stay on the device.
     */
    fun clearProfile() {
        userProfile.apply {
            userId = null
            name = null
            email = null
            image = null
            coverPic = null
            idToken = null
            accessToken = null
            provider = null
            devices.clear()
        }
        saveUserProfile()
    }

    /** Keeps the profile (as the cloud or a sign-in left it) and tells the login listeners. */
    fun refresh() {
        saveUserProfile()
        AppConfigManager.instance.notifyLoginListeners()
    }

    /** Checks the ad-free period against the network time (the profile's premium flag). */
    fun refreshFree() {
        NetworkTime.instance.requestTime({ time ->
            userProfile.setPremium(isAdFree(time))
            saveUserProfile()
        }, IgnoreThrowable)
    }

    /** [code] is a PointTypeLabels key; [delta] may be negative (points spent). */
    fun addPoints(code: Int, delta: Int) {
        userProfile.addPoints(delta)
        saveUserProfile()
        CloudSync.instance.updatePoints()
        CloudSync.instance.addPointHistory(Date(), code, delta, userProfile.points, {}, {})
    }

    fun isAdFree(time: Long): Boolean = time < userProfile.freeExpired

    fun hasActiveSubscription(time: Long): Boolean = time < userProfile.animePageExpired

    /** Extends the ad-free period by [days] from the network time (or from its current end). */
    fun renewExpired(days: Int, onDone: () -> Unit = {}) {
        NetworkTime.instance.requestTime({ time ->
            userProfile.freeExpired = Math.max(time, userProfile.freeExpired) + days * DAY_MILLIS
            userProfile.setPremium(isAdFree(time))
            saveUserProfile()
            CloudSync.instance.updateFreeExpiry()
            onDone()
        }, IgnoreThrowable)
    }

    /** Extends the anime access by [days] from the network time (or from its current end). */
    fun renewSubscription(days: Int, onDone: () -> Unit = {}) {
        NetworkTime.instance.requestTime({ time ->
            userProfile.animePageExpired = Math.max(time, userProfile.animePageExpired) + days * DAY_MILLIS
            saveUserProfile()
            CloudSync.instance.updateAccessExpiry()
            onDone()
        }, IgnoreThrowable)
    }

    /** Keeps a purchase record that could not be written to the cloud. */
    fun recordFailure(json: String) {
        val failures = JSONArray(prefs.getString(KEY_FAILURES, "[]"))
        failures.put(json)
        prefs.edit().putString(KEY_FAILURES, failures.toString()).apply()
    }

    /** True when the last interstitial was shown at least INTERSTITIAL_INTERVAL_MILLIS ago. */
    fun shouldShowInterstitial(): Boolean =
        System.currentTimeMillis() - prefs.getLong(KEY_INTERSTITIAL, 0L) >= INTERSTITIAL_INTERVAL_MILLIS

    fun recordInterstitialShown() {
        prefs.edit().putLong(KEY_INTERSTITIAL, System.currentTimeMillis()).apply()
    }

    fun saveDisplayMessageChannel(mode: Int) {
        prefs.edit().putInt(KEY_MESSAGE_CHANNEL, mode).apply()
    }

    fun setMenuLoadListener(listener: MenuLoadListener?) {
        menuLoadListener = listener
    }

    /** The favourites of a menu type: member JSON keyed by member title. */
    fun getFavorites(type: Int): JSONObject =
        favorites.getOrPut(type) { JSONObject(prefs.getString(KEY_FAVORITES + type, "{}")) }

    fun setFavorites(members: List<KomicaMenuMember>, type: Int) {
        val json = JSONObject()
        members.forEach { json.put(it.title, KomicaMenuMemberJson.CONVERTER.toJson(it)) }
        storeFavorites(type, json)
    }

    fun isFavorite(type: Int, title: String?, parent: String?): Boolean =
        getFavorites(type).optJSONObject(title ?: "")?.optString(KomicaMenuMember.Key.PARENT_KEY) == parent

    /** Adds the member to the favourites of [type], or replaces the stored one. */
    fun saveMember(type: Int, title: String?, member: KomicaMenuMember) {
        storeFavorites(type, getFavorites(type).put(title, KomicaMenuMemberJson.CONVERTER.toJson(member)))
    }

    fun removeMember(type: Int, title: String?) {
        val json = getFavorites(type)
        json.remove(title)
        storeFavorites(type, json)
    }

    private fun storeFavorites(type: Int, json: JSONObject) {
        favorites[type] = json
        prefs.edit().putString(KEY_FAVORITES + type, json.toString()).apply()
        Handler(Looper.getMainLooper()).post {
            menuLoadListener?.onMenuLoaded(KomicaMenuMemberJson.CONVERTER.fromJsonObjects(json))
        }
    }

    companion object {
        private const val PREFS_NAME = "account"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_NAME = "name"
        private const val KEY_EMAIL = "email"
        private const val KEY_IMAGE = "image"
        private const val KEY_COVER = "cover_pic"
        private const val KEY_POINTS = "points"
        private const val KEY_FREE_EXPIRED = "free_expired"
        private const val KEY_ANIME_EXPIRED = "anime_page_expired"
        private const val KEY_ACCESS_LIST = "page_7days_access_list"
        private const val KEY_PREMIUM = "premium"
        private const val KEY_VERIFIED = "verified"
        private const val KEY_THUMBNAILS = "use_thumbnails"
        private const val KEY_SYNC_TIME = "sync_time"
        private const val KEY_MESSAGE_CHANNEL = "display_message_channel"
        private const val KEY_FAILURES = "failed_records"
        private const val KEY_INTERSTITIAL = "interstitial_shown"
        private const val KEY_FAVORITES = "favorites_"
        private const val DAY_MILLIS = 24L * 60 * 60 * 1000
        private const val INTERSTITIAL_INTERVAL_MILLIS = 3L * 60 * 1000

        @JvmStatic
        lateinit var instance: AccountManager
            private set

        @JvmStatic
        fun init(context: Context) {
            instance = AccountManager(context.applicationContext)
        }
    }
}
