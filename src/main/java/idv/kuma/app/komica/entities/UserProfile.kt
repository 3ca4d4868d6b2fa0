package idv.kuma.app.komica.entities

import idv.kuma.app.komica.entities.device.DeviceToken

class UserProfile {

    private var userId: String? = null
    private var name: String? = null
    private var email: String? = null
    private var image: String? = null
    private var coverPic: String? = null
    private var birthday: String? = null
    private var adId: String? = null

    fun getAdId(): String? {
        return adId
    }

    fun setBirthday(value: String) {
        birthday = value
    }

    fun getCoverPic(): String? {
        return coverPic
    }

    fun getLastDevice(): String? {
        return lastDevice
    }

    fun getDevices(): List<DeviceToken> = devices

    fun getEmail(): String? {
        return email
    }

    fun setEmail(email: String) {
        this.email = email
    }

    fun setGenderLabel(gender: String) {
        genderLabel = gender
    }

    fun getFcmToken(): String? {
        return fcmToken
    }

    fun setEmail2(login: String) {
    }

    fun getImage(): String? {
        return image
    }

    fun setExtra(im: String?) {

    }

    fun setIm(im: String?) {

    }

    fun getName(): String? {
        return name
    }

    fun setImage(image: String) {
        this.image = image
    }

    fun setName(name: String) {
        this.name = name
    }


    fun getUserId(): String? {
        return userId
    }

    fun setUserId(id: String) {
        userId = id
    }

    private var genderLabel = "male"
    private var gender: Int = 1
    private var freeExpired: Long = 0L
    private var points: Int = 0
    private var age: Int = 0
    private var devices: List<DeviceToken> = arrayListOf()
    private var premium: Boolean = false
    private var animePageExpired = 0L
    private var page7daysAccessList: ArrayList<Long> = arrayListOf(0, 0, 0, 0)
    private var lastDevice: String? = null
    private var fcmToken: String? = null
    private var version: String? = null

    fun isPremium() = premium

    fun setPremium(value: Boolean) {
        this.premium = value
    }

    fun setFreeExpired(value: Long) {
        this.freeExpired = value
    }

    fun setAnimePageExpired(i: Long) {
        this.animePageExpired = i
    }

    fun getAnimePageExpired(): Long {
        return animePageExpired
    }

    /**
     * No bounds check, so a negative value can take points below zero.
     */
    fun addPoints(value: Int) {
        points+=value
    }

    /**
     * Replaces the whole device list. Every entry needs string values under device, mode and
     * token, or the cast throws.
     */
    private fun parseDevices(devices: ArrayList<HashMap<String, Any>>) {
        this.devices = devices.map {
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
     * ClassCastException. The name field is not read from the map.
     */
    fun applyMap(map: Map<String, Any?>) {
        this.userId = map["userId"]?.toString()
        this.adId = map["adId"]?.toString()
        this.email = map["email"]?.toString()
        this.email = map["email"]?.toString()
        this.image = map["image"]?.toString()
        this.coverPic = map["coverPic"]?.toString()
        this.birthday = map["birthday"]?.toString()
        this.genderLabel = map["genderLabel"] as String
        // Long values are narrowed with toInt(), so anything outside the Int range wraps around.
        this.gender = (map["gender"] as Long).toInt()
        this.points = (map["points"] as Long).toInt()
        this.age = (map["age"] as Long).toInt()
        this.freeExpired = map["freeExpired"] as Long
        // These two keys are optional. When absent, the current values stay (0 and four zeros by
        // default). The list is taken as given, not copied.
        this.animePageExpired = (map["animePageExpired"] ?: animePageExpired) as Long
        this.page7daysAccessList = (map["page7daysAccessList"] ?: page7daysAccessList) as ArrayList<Long>
        parseDevices(map["devices"] as ArrayList<HashMap<String, Any>>)
    }

    @Synchronized
    fun setAdId(value: String) {
        adId = value
    }

    fun setPoints(value: Int) {
        points = value
    }

    fun setCoverPic(value: String) {
        coverPic = value
    }

    fun setLastDevice(value: String) {
        lastDevice = value
    }

    fun getVersion(): String? {
        return version
    }

    fun setVersion(value: String) {
        this.version = value
    }

    fun setFcmToken(value: String) {
        fcmToken = value
    }

    /**
     * The devices entry holds DeviceToken objects, not the maps that applyMap reads back. The
     * premium, lastDevice and fcmToken fields are not written.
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

    fun getPage7daysAccessList(): ArrayList<Long> {
        return page7daysAccessList
    }

    fun getPoints(): Int {
        return points
    }

    fun getFreeExpired(): Long {
        return freeExpired
    }

}
