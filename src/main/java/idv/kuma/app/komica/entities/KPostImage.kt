package idv.kuma.app.komica.entities

import android.os.Parcel
import android.os.Parcelable

/**
 * PostImage class with [Parcelable] interface
 */
class KPostImage : Parcelable {
    var thumbUrl: String? = null
    var fullUrl: String? = null
    var name: String? = null
    var thumbnail = false

    /**
     * Constructor to set [thumbUrl], [fullUrl] both url for thumbnail and full image,
     * [name] image name and [thumbnail] flag.
     *
     * @param thumbUrl Thumbnail url
     * @param fullUrl Full image url
     * @param name Image name on post
     * @param thumbnail Thumbnail flag
     */
    constructor(thumbUrl: String?, fullUrl: String?, name: String?, thumbnail: Boolean) {
        this.name = name
        var thumb = thumbUrl
        var full = fullUrl
        // urls not starting with "http" get the "http:" scheme prefixed
        if (thumb != null && !thumb.startsWith("http")) {
            thumb = "http:$thumb"
        }
        if (full != null && !full.startsWith("http")) {
            full = "http:$full"
        }
        this.thumbUrl = thumb
        this.fullUrl = full
        this.thumbnail = thumbnail
    }

    /**
     * Create new empty PostImage
     */
    constructor() : this("", null, "", false)

    /**
     * Constructor to set [thumbUrl], [name] and [thumbnail]
     *
     * @param thumbUrl Thumbnail url
     * @param name Image name on post
     * @param thumbnail Thumbnail flag
     */
    constructor(thumbUrl: String?, name: String? = null, thumbnail: Boolean = false) : this(thumbUrl, null, name, thumbnail)

    /**
     * False for images made with the thumbnail-only constructor, which passes a null fullUrl.
     */
    fun hasFullUrl(): Boolean = fullUrl != null

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order must match the constructor order read back in CREATOR. The thumbnail flag is
     * sent as 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(thumbUrl)
        dest.writeString(fullUrl)
        dest.writeString(name)
        dest.writeInt(if (thumbnail) 1 else 0)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<KPostImage> = object : Parcelable.Creator<KPostImage> {
            override fun createFromParcel(parcel: Parcel): KPostImage {
                // Reading back goes through the constructor, so the "http:" check runs again.
                // Stored urls already start with "http" and pass through unchanged.
                return KPostImage(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<KPostImage?> {
                return arrayOfNulls(size)
            }
        }
    }
}
