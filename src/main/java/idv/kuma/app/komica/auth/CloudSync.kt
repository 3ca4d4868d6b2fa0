/*
 * Keeps the signed-in user's Firestore records in step with the profile and favorites that
 * AccountManager holds locally, and opens screens from dynamic links. Many methods read the user
 * id from AccountManager's profile and do nothing when it is null. They write under users/{id} or
 * favorites/{id} and pass the results to small listener objects in this package, most of which
 * only log. Favorites sync runs as a chain: loadFavorites compares the cloud SyncTime with the
 * local one, then either calls applyCloudData or goes through observeSyncTime and NetworkTime to
 * uploadFavoritesSync. Writes are asynchronous and no failure is retried, so local state such as
 * the device list or syncTime can change even when the matching write fails.
 */
package idv.kuma.app.komica.auth

import android.app.Activity
import android.content.Intent
import android.os.Build
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import idv.kuma.app.komica.analytics.PointTypeLabels
import idv.kuma.app.komica.context.AppContext
import idv.kuma.app.komica.entities.KPostImage
import idv.kuma.app.komica.entities.KomicaMenuMember
import idv.kuma.app.komica.entities.KomicaMenuMemberJson
import idv.kuma.app.komica.entities.PriceInfo
import idv.kuma.app.komica.entities.device.DeviceToken
import idv.kuma.app.komica.fragments.market.ProductsCallback
import idv.kuma.app.komica.util.AppLog
import idv.kuma.app.komica.util.AppVersion
import idv.kuma.app.komica.util.startImageActivity
import idv.kuma.app.komica.util.startSectionDetails
import java.util.Date

class CloudSync {
    /**
     * Firestore handle shared by every read and write in this class.
     */
    private val firestore = FirebaseDatabase.getInstance().reference
        .let { FirebaseFirestore.getInstance() }

    companion object {
        /**
         * Holder is a nested object, so its instance is built on the first read of this property,
         * and every later read returns that same object.
         */
        val instance: CloudSync get() = Holder.instance

        /**
         * Internal so the listener objects in this package can log under the same tag.
         */
        internal val TAG = CloudSync::class.java.simpleName
    }

    /**
     * Adds the device under its push token, then writes push_token and the whole devices list to
     * the user document. The device list changes locally even when signed out, and update fails if
     * the user document does not exist yet.
     */
    fun updatePushToken(newToken: String) {
        val deviceToken = DeviceToken(Build.MODEL, "android", newToken)
        // isDeviceRegistered matches on the token alone and, on a match, rewrites that entry's
        // model to Build.MODEL, so a known token is never added twice.
        if (!isDeviceRegistered(deviceToken)) {
            AccountManager.instance.userProfile.devices.add(deviceToken)
        }
        AccountManager.instance.userProfile.userId?.let {
            firestore.collection("users").document(it)
                .update(
                    "push_token", newToken,
                    "devices", AccountManager.instance.userProfile.devices
                )
                .addOnSuccessListener(PushTokenSuccess)
                .addOnFailureListener(PushTokenFailure)
        }
    }

    /**
     * Both access fields go in one update, so they are stored together or not at all. The caller
     * must set them on the profile first.
     */
    fun updateAccessExpiry() {
        AccountManager.instance.userProfile.userId?.let {
             firestore.collection("users").document(it)
                .update(
                    "animePageExpired", AccountManager.instance.userProfile.animePageExpired,
                     "page7daysAccessList", AccountManager.instance.userProfile.page7daysAccessList
                )
                .addOnSuccessListener(AccessSuccess)
                .addOnFailureListener(AccessFailure)
        }
    }

    /**
     * The value comes from the profile, not from the caller, so set freeExpired there before
     * calling.
     */
    fun updateFreeExpiry() {
        AccountManager.instance.userProfile.userId?.let {
            firestore.collection("users").document(it)
                .update(
                    "freeExpired", AccountManager.instance.userProfile.freeExpired
                )
                .addOnSuccessListener(FreeSuccess)
                .addOnFailureListener(FreeFailure)
        }
    }

    /**
     * lastAccessTime is the device clock at the time of the call, not a server time.
     */
    fun updateVersionInfo() {
        AccountManager.instance.userProfile.userId?.let {
            firestore.collection("users").document(it)
                .update(
                    "version", AppVersion.getVersionName(AppContext.context),
                    "lastAccessTime", Date()
                )
                .addOnSuccessListener(VersionSuccess)
                .addOnFailureListener(VersionFailure)
        }
    }

    /**
     * set replaces the whole user document with the profile's map, so any field the map lacks is
     * dropped. fetchUserData calls it when a read fails, and UserDocumentFetchSuccess calls it
     * when no document exists.
     */
    fun setUserProfile() {
        AccountManager.instance.userProfile.userId?.let {

            val userPath = firestore.collection("users").document(it)
            val version = AppVersion.getVersionName(AppContext.context)
            userPath.set(AccountManager.instance.userProfile.toMap(version))
                .addOnSuccessListener(ProfileSetSuccess)
                .addOnFailureListener(ProfileSetFailure)
        }
    }

    /**
     * doBlock runs after a screen opens or when the lookup fails. It does not run when there is no
     * link, or when webType is absent or not numeric.
     */
    fun handleDynamicLink(activity: Activity, intent: Intent, doBlock: (() -> Unit)) {
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener { pendingDynamicLinkData ->
                pendingDynamicLinkData?.extensions
                val deepLink = pendingDynamicLinkData?.link

                deepLink?.let { uri ->
                    AppLog.logDebug(TAG, uri.toString())
                    val webTypeStr = uri.getQueryParameter("webType")
                    val webType = webTypeStr?.toIntOrNull() ?: return@let // a link without a numeric type opens nothing
                    val title = uri.getQueryParameter("title")
                    val url: String
                    // webType 0 means an image: the link up to "?webType" is used as the image,
                    // the URL list and both URL arguments. If webType is not the first query
                    // parameter, substringBefore finds no "?webType" and keeps the whole link.
                    if (webType == 0) {
                        url = uri.toString().substringBefore("?webType")
                        activity.startImageActivity(arrayListOf(KPostImage(url)),
                            arrayListOf(url),
                            url, url, "Home", false)
                    } else {
                        // Any other webType opens a section page, with the link cut before
                        // "&webType". If webType is the first parameter there is no "&webType", so
                        // the whole link, type included, is passed on. title is null when absent.
                        url = uri.toString().substringBefore("&webType")
                        activity.startSectionDetails(
                            url, title, webType, "Home",
                            url
                        )
                    }
                    // Reached only after a screen has been started; the no-link branch below skips
                    // it.
                    doBlock()
                } ?: run {
                    AppLog.logDebug(TAG, "getDynamicLink: no link found")

                }
            }
            .addOnFailureListener(object : OnFailureListener {
                override fun onFailure(exception: Exception) {
                    // A failed lookup still lets the caller carry on.
                    doBlock()
                }
            })

    }

    /**
     * UserDocumentFetchSuccess merges the document into the profile, or creates the document when
     * it does not exist.
     */
    fun fetchUserData() {
        AccountManager.instance.userProfile.userId?.let {
            firestore.collection("users").document(it)
                .get()
                .addOnSuccessListener(UserDocumentFetchSuccess)
                .addOnFailureListener(object : OnFailureListener {
                    override fun onFailure(exception: Exception) {
                        AppLog.logDebug(TAG, "Error get document", exception)
                        // A failed read falls back to writing the local profile, which replaces
                        // whatever the document held.
                        setUserProfile()
                    }
                })
        }
    }

    /**
     * Uploads the favorites stamped with a network time. Errors are handed to IgnoreThrowable,
     * which drops them, so nothing is uploaded on that path.
     */
    private fun observeSyncTime(userId: String) {
        NetworkTime.instance.requestTime({ time ->
            uploadFavoritesSync(userId, time)
        }, IgnoreThrowable)
    }

    /**
     * Writes the profile's current points, so change them on the profile before calling.
     */
    fun updatePoints() {
        AccountManager.instance.userProfile.userId?.let {
            firestore.collection("users").document(it)
                .update(
                    "points", AccountManager.instance.userProfile.points
                )
                .addOnSuccessListener(PointsSuccess)
                .addOnFailureListener(PointsFailure)
        }
    }

    /**
     * Stores the purchase at users/{id}/transaction/{transactionId}. Writing the same
     * transactionId again replaces that document, and its success path grants the points again.
     */
    fun addTransaction(transactionId: String, data: HashMap<String, *>,
                       onSuccessCallback: (() -> Unit), onFailureCallback: (() -> Unit)) {
        // Signed out there is no user document to record the purchase in: it counts as not recorded.
        if (AccountManager.instance.userProfile.userId == null) onFailureCallback()
        AccountManager.instance.userProfile.userId?.let {
            firestore.collection("users").document(it)
                .collection("transaction").document(transactionId)
                .set(data)
                .addOnSuccessListener(object : OnSuccessListener<Void> {
                    override fun onSuccess(aVoid: Void?) {
                        AppLog.logDebug(TAG, "DocumentSnapshot added with ID")
                        // Maps the sku to points, e.g. "donate_90" gives 90. Any other sku, or
                        // none, gives 0, which grants nothing but still calls onSuccessCallback.
                        val points = when(data["sku"]) {
                            "donate_30" -> 30
                            "donate_90" -> 90
                            "donate_150" -> 150
                            else -> 0
                        }
                        if (points > 0) {
                            AccountManager.instance.addPoints(1, points)
                        }
                        onSuccessCallback()
                    }
                })
                .addOnFailureListener(object : OnFailureListener {
                    override fun onFailure(exception: Exception) {
                        AppLog.logDebug(TAG, "Error adding document", exception)
                        onFailureCallback()
                    }
                })
        }
    }

    /**
     * Sends the whole local list for the given type: type 2 goes to field "k2" and any other type
     * to "k". update fails if the favorites document does not exist.
     */
    fun updateFavorites(type: Int, favorite: KomicaMenuMember) {

        val data = KomicaMenuMemberJson.CONVERTER
            .fromJsonObjects(AccountManager.instance.getFavorites(type))
        AccountManager.instance.userProfile.userId?.let {
            firestore.collection("favorites").document(it)
                .update(if (type == 2) "k2" else "k", data)
                .addOnSuccessListener(FavoriteUpdateSuccess)
                .addOnFailureListener(FavoriteUpdateFailure)
        }
    }

    /**
     * document() makes a new generated id on each call, so repeated calls add separate
     * PointHistory entries instead of replacing one. Signed out, nothing is written.
     */
    fun addPointHistory(scanDate: Date, code: Int, points: Int,
                        currentPoints: Int, onSuccessCallback: (() -> Unit),
                        onFailureCallback: (() -> Unit)) {
        AccountManager.instance.userProfile.userId?.let {

            val report = java.util.HashMap<String, Any?>()
            report["code"] = code
            report["message"] = PointTypeLabels.labels[code]
            report["points"] = points
            report["currentPoints"] = currentPoints
            report["date"] = scanDate

            firestore.collection("users").document(it).collection("PointHistory")
                .document()
                .set(report)
                .addOnSuccessListener(PointHistorySuccess)
                .addOnFailureListener(PointHistoryFailure)
        }
    }

    /**
     * Returns products whose id lies in minPoints..maxPoints, both ends included, in ascending
     * order. For example, 30..90 matches ids 30 to 90, and minPoints greater than maxPoints gives
     * an empty list. No sign-in is needed.
     */
    fun queryProducts(minPoints: Int, maxPoints: Int, callback: ProductsCallback) {
        val collectionRef = firestore.collection("products")
        val query = collectionRef.whereLessThanOrEqualTo("id", maxPoints)
            .whereGreaterThanOrEqualTo("id", minPoints)
        query.orderBy("id", Query.Direction.ASCENDING).get()
            .addOnSuccessListener(object : OnSuccessListener<QuerySnapshot> {
                override fun onSuccess(result: QuerySnapshot) {
                    // Builds one PriceInfo per document, in query order.
                    val infos = result.toObjects(PriceInfo::class.java)
                    callback.onSuccess(infos)
                }
            })
            .addOnFailureListener(object : OnFailureListener {
                override fun onFailure(exception: Exception) {
                    callback.onFailure(exception)
                }
            })
    }

    /**
     * Unlike fetchUserData, this only merges the document into the profile and creates nothing
     * when it is missing or the read fails.
     */
    fun fetchUserDocument(userId: String) {
        firestore.collection("users").document(userId)
            .get()
            .addOnSuccessListener(UserDocumentSuccess)
            .addOnFailureListener(UserDocumentFailure)
    }

    /**
     * Chooses the sync direction. A cloud SyncTime older than the local one uploads local data,
     * while an equal or newer one applies the cloud data. For example, cloud 100 with local 200
     * uploads, and 200 with 200 applies cloud. A missing document or a failed read also uploads.
     */
    fun loadFavorites(favoritesId: String, type: Int) {
        firestore.collection("favorites").document(favoritesId)
            .get()
            .addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot> {
                override fun onSuccess(documentSnapshot: DocumentSnapshot) {
                    AppLog.logDebug(TAG, "query favorites: $documentSnapshot")
                    val map = documentSnapshot.data

                    if (map != null) {
                        // Throws if SyncTime is missing or not stored as a Long.
                        val syncTime = map["SyncTime"] as Long
                        if (syncTime < AccountManager.instance.syncTime) {
                            observeSyncTime(favoritesId)
                        } else {
                            applyCloudData(map)
                        }
                    } else {
                        observeSyncTime(favoritesId)
                    }
                }
            })
            .addOnFailureListener(object : OnFailureListener {
                override fun onFailure(exception: Exception) {
                    AppLog.logDebug(TAG, "Error adding document", exception)
                    observeSyncTime(favoritesId)
                }
            })
    }

    /**
     * syncTime is stored locally before the write, so it changes even if the write fails. set
     * replaces the whole document with k (type 1), k2 (type 2) and SyncTime.
     */
    fun uploadFavoritesSync(favoritesId: String, syncTime: Long) {
        AccountManager.instance.syncTime = syncTime
        try {
            firestore.collection("favorites").document(favoritesId)
                .set(
                    hashMapOf(
                        "k" to KomicaMenuMemberJson.CONVERTER.fromJsonObjects(AccountManager.instance.getFavorites(
                            1)),
                        "k2" to KomicaMenuMemberJson.CONVERTER.fromJsonObjects(AccountManager.instance.getFavorites(
                            2)),
                        "SyncTime" to AccountManager.instance.syncTime
                    )
                )
                .addOnSuccessListener(SyncSuccess)
                .addOnFailureListener(SyncFailure)
        } catch (exception: Exception) {
        }
    }

    /**
     * Both lists are built before either is stored, so a missing or malformed k or k2 throws and
     * leaves local favorites untouched. Adopting the cloud SyncTime makes the local and cloud
     * times equal.
     */
    @Suppress("UNCHECKED_CAST")
    fun applyCloudData(map: Map<String, Any>) {
        val favorite1 = (map["k"] as List<HashMap<String, Any>>).map {
            KomicaMenuMember(it)
        }.toMutableList()
        val favorite2 = (map["k2"] as List<HashMap<String, Any>>).map {
            KomicaMenuMember(it)
        }.toMutableList()
        AccountManager.instance.setFavorites(favorite1, 1)
        AccountManager.instance.setFavorites(favorite2, 2)
        AccountManager.instance.syncTime = map["SyncTime"] as Long
        AppConfigManager.instance.notifyMenuChanged()
    }

    /**
     * Appends favorite unless a member with the same id is already listed, so duplicates are
     * judged by id alone. The list is then written to "k2" for type 2 and to "k" otherwise.
     */
    fun addFavorite(type: Int, favorite: KomicaMenuMember) {
        val favorites: MutableList<KomicaMenuMember> = KomicaMenuMemberJson.CONVERTER.fromJsonObjects(
            AccountManager.instance.getFavorites(type)
        )
        if (favorites.find { it.id == favorite.id } == null) {
            favorites.add(favorite)
        }

        AccountManager.instance.userProfile.userId?.let { userId ->
            firestore.collection("favorites").document(userId)
                .update(if (type == 2) "k2" else "k", favorites)
                .addOnSuccessListener(FavoriteSuccess)
                .addOnFailureListener(FavoriteFailure)
        }
    }

    /**
     * A false result makes updatePushToken add a new entry; a true result may have changed the
     * matched entry's model in place.
     */
    private fun isDeviceRegistered(deviceToken: DeviceToken): Boolean {
        val exists = AccountManager.instance.userProfile.devices.find {
            it.token == deviceToken.token
        }
        if (exists == null) {
            return false
        }
        if (Build.MODEL != exists.device) {
            exists.device = Build.MODEL
        }
        return true
    }

    private object Holder {
        val instance = CloudSync()
    }




}
