/*
 * Represents one menu entry with its nested child entries. It converts to and from a string-keyed
 * map and an Android Parcel, and KomicaMenuMemberJson handles the JSON form. The Key object holds
 * the field names shared by the map and JSON forms. The map constructor and the Parcel code both
 * recurse into the children, so a whole tree travels as one value.
 */
package idv.kuma.app.komica.entities

import android.os.Parcel
import android.os.Parcelable

data class KomicaMenuMember(var title: String?,
                            var url: String?,
                            var id: Int,
                            var type: Int,
                            var parent: String?,
                            var children: List<KomicaMenuMember>?) : Parcelable {

    /**
     * CHILDREN_KEY names the child list in the map form, while the JSON form stores children under
     * BRANCH_KEY.
     */
    internal object Key {
        val URL_KEY = "url"
        val TITLE_KEY = "title"
        val ID_KEY = "id"
        val PARENT_KEY = "parent"
        val TYPE_KEY = "type"
        val CHILDREN_KEY = "children"
        val BRANCH_KEY = "branch"
    }

    /**
     * Expects id and type as Long values and children as a list of maps; any other type makes the
     * casts throw. An absent title, url or parent becomes the text "null" through toString rather
     * than a null value. Children are built by fromHashMaps, which calls this constructor again
     * for each one.
     */
    constructor(map: HashMap<String, Any>) : this(
            map[Key.TITLE_KEY].toString(),
            map[Key.URL_KEY].toString(),
            (map[Key.ID_KEY] as Long).toInt(),
            (map[Key.TYPE_KEY] as Long).toInt(),
            map[Key.PARENT_KEY].toString(),
            KomicaMenuMemberJson.CONVERTER.fromHashMaps(map[Key.CHILDREN_KEY] as List<HashMap<String, Any>>)
    )

    /**
     * Children are stored as KomicaMenuMember objects rather than as maps, so this output is not
     * in the shape the map constructor reads.
     */
    fun toHashMap(): HashMap<String, Any?> {
        val member = HashMap<String, Any?>()
        member[Key.ID_KEY] = id
        member[Key.TITLE_KEY] = title
        member[Key.URL_KEY] = url
        member[Key.TYPE_KEY] = type
        member[Key.PARENT_KEY] = parent
        member[Key.CHILDREN_KEY] = children
        return member
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(url)
        dest.writeInt(id)
        dest.writeInt(type)
        dest.writeString(parent)
        // children must be non-null here. The count is written before the children so the reader
        // knows how many nested records follow. For example, a member with two leaf children
        // writes its five fields, then 2, then each child's five fields followed by 0.
        dest.writeInt(children!!.size)
        for (member in children!!) {
            member.writeToParcel(dest, 0)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<KomicaMenuMember> = object : Parcelable.Creator<KomicaMenuMember> {
            override fun createFromParcel(parcel: Parcel): KomicaMenuMember {
                var title: String? = null
                var url: String? = null
                var id = 0
                var type = 0
                var parent: String? = null
                val list: MutableList<KomicaMenuMember>

                title = parcel.readString()
                url = parcel.readString()
                id = parcel.readInt()
                type = parcel.readInt()
                parent = parcel.readString()
                var n: Int = parcel.readInt()
                list = ArrayList<KomicaMenuMember>(n)
                // Reads exactly the count written by writeToParcel and recurses through CREATOR
                // for each child, so reads stay in the same order as the writes. A count of 0
                // yields an empty, non-null list.
                while (n != 0) {
                    list.add(KomicaMenuMember.CREATOR.createFromParcel(parcel))
                    --n
                }
                return KomicaMenuMember(title, url, id, type, parent, list)
            }

            override fun newArray(size: Int): Array<KomicaMenuMember?> {
                return arrayOfNulls(size)
            }
        }
    }
}
