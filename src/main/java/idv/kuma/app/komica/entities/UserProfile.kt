/*
 * Keeps a user's profile in mutable fields. applyMap loads it from a Firestore-style map and toMap
 * writes part of it back. Devices arrive as raw maps and are turned into DeviceToken objects.
 * Points, premium state and the ad id can also be changed through setters.
 */
package idv.kuma.app.komica.entities

import idv.kuma.app.komica.entities.device.DeviceToken

class UserProfile {

    var userId: String? = null
    var name: String? = null
    var email: String? = null
    var image: String? = null
    var coverPic: String? = null
    private var birthday: String? = null
    private var adId: String? = null

    fun getAdId(): String? {
        return adId
    }

    fun setBirthday(value: String) {
        birthday = value
    }

    fun setGenderLabel(label: String) {
        genderLabel = label
    }

    fun setEmail2(login: String) {
    }

    fun setExtra(im: String?) {

    }

    fun setIm(im: String?) {

    }


    private var genderLabel = "male"
    private var gender: Int = 1
    var freeExpired: Long = 0L
    var points: Int = 0
    private var age: Int = 0
    var devices: MutableList<DeviceToken> = arrayListOf()
    private var premium: Boolean = false
    var animePageExpired = 0L
    /**
     * Four slots, all zero until applyMap supplies a list.
     */
    var page7daysAccessList: ArrayList<Long> = arrayListOf(0, 0, 0, 0)
    var lastDevice: String? = null
    var fcmToken: String? = null
    var version: String? = null
    var idToken: String? = null
    var accessToken: String? = null
    var provider: String? = null

    fun isPremium() = premium

    fun setPremium(value: Boolean) {
        this.premium = value
    }

    /**
     * Adds without bounds; a negative value subtracts, and Int overflow wraps.
     */
    fun addPoints(value: Int) {
        points+=value
    }

    private fun parseDevices(devices: ArrayList<HashMap<String, Any>>) {
        // Replaces the list rather than appending; each map needs String values under device, mode
        // and token or the cast throws.
        this.devices = devices.mapTo(arrayListOf()) {
            DeviceToken(
                it["device"] as String,
                it["mode"] as String,
                it["token"] as String
            )
        }

    }

    /**
     * Keys genderLabel, gender, points, age, freeExpired and devices are required, because casting
     * a missing value to a non-null type throws. Numbers must arrive as Long, since an Int throws
     * ClassCastException.
     */
    fun applyMap(map: Map<String, Any?>) {
        this.userId = map["userId"]?.toString()
        this.adId = map["adId"]?.toString()
        this.email = map["email"]?.toString()
        this.name = map["name"]?.toString()
        this.image = map["image"]?.toString()
        this.coverPic = map["coverPic"]?.toString()
        this.birthday = map["birthday"]?.toString()
        this.genderLabel = map["genderLabel"] as String
        this.gender = (map["gender"] as Long).toInt()
        this.points = (map["points"] as Long).toInt()
        this.age = (map["age"] as Long).toInt()
        this.freeExpired = map["freeExpired"] as Long
        // A missing key keeps the current value, but a present value must be a Long.
        this.animePageExpired = (map["animePageExpired"] ?: animePageExpired) as Long
        // The cast is unchecked, so element types are not verified here.
        this.page7daysAccessList = (map["page7daysAccessList"] ?: page7daysAccessList) as ArrayList<Long>
        parseDevices(map["devices"] as ArrayList<HashMap<String, Any>>)
    }

    /**
     * Locks on this instance while storing the ad id.
     */
    @Synchronized
    fun setAdId(value: String) {
        adId = value
    }

    /**
     * The version key takes the parameter, which shadows the property. Numbers go out as Int and
     * devices as DeviceToken objects; premium, lastDevice and the token fields are not written.
     */
    fun toMap(version: String): HashMap<String, Any?> = hashMapOf(
        "userId" to userId,
        "adId" to adId,
        "name" to name,
        "email" to email,
        "image" to image,
        "coverPic" to coverPic,
        "birthday" to birthday,
        "genderLabel" to genderLabel,
        "gender" to gender,
        "points" to points,
        "age" to age,
        "devices" to devices,
        "freeExpired" to freeExpired,
        "animePageExpired" to animePageExpired,
        "page7daysAccessList" to page7daysAccessList,
        "version" to version
    )

}
