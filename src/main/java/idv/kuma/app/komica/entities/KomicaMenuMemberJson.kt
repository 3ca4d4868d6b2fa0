/*
 * Converts menu members between org.json objects and KomicaMenuMember, and turns lists of maps
 * into members. toJson recurses through childrenToJson to any depth and stores children under the
 * branch key. fromJson reads only one level: parseChildren turns each branch entry into a member
 * with an empty child list. fromHashMaps and the map constructor of KomicaMenuMember call each
 * other to rebuild nested children.
 */
package idv.kuma.app.komica.entities

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class KomicaMenuMemberJson {

    companion object CONVERTER {

        /**
         * title, url, id and parent are required and throw JSONException when missing. type
         * defaults to 0, and a missing branch gives an empty child list.
         */
        fun fromJson(json: JSONObject): KomicaMenuMember {
            val title = json.getString(KomicaMenuMember.Key.TITLE_KEY)
            val url = json.getString(KomicaMenuMember.Key.URL_KEY)
            val id = json.getInt(KomicaMenuMember.Key.ID_KEY)
            val type = json.optInt(KomicaMenuMember.Key.TYPE_KEY)
            val parent = json.getString(KomicaMenuMember.Key.PARENT_KEY)
            val branch = json.optJSONArray(KomicaMenuMember.Key.BRANCH_KEY)
            val children = parseChildren(parent, branch)
            return KomicaMenuMember(title, url, id, type, parent, children)
        }

        /**
         * Each key of the object must map to a member object. The key names themselves are
         * dropped, and an empty object gives an empty list.
         */
        fun fromJsonObjects(json: JSONObject): MutableList<KomicaMenuMember> {
            val result = ArrayList<KomicaMenuMember>()
            val iterator = json.keys()
            while (iterator.hasNext()) {
                val child = json.getJSONObject(iterator.next())
                result.add(fromJson(child))
            }
            return result
        }

        fun toJson(member: KomicaMenuMember): JSONObject {
            val json = JSONObject()
            try {
                json.put(KomicaMenuMember.Key.ID_KEY, member.id)
                json.put(KomicaMenuMember.Key.TITLE_KEY, member.title)
                json.put(KomicaMenuMember.Key.URL_KEY, member.url)
                json.put(KomicaMenuMember.Key.TYPE_KEY, member.type)
                json.put(KomicaMenuMember.Key.PARENT_KEY, member.parent)

                // children must be non-null. An empty list writes no branch key, which fromJson
                // reads back as an empty child list.
                if (!member.children!!.isEmpty()) {
                    val branch = childrenToJson(member)
                    json.put(KomicaMenuMember.Key.BRANCH_KEY, branch)
                }
            } catch (e: JSONException) {
                // A failed put is only printed, and the object built so far is still returned.
                e.printStackTrace()
            }

            return json
        }

        private fun childrenToJson(member: KomicaMenuMember): JSONArray {
            val array = JSONArray()
            for (child in member.children!!) {
                array.put(toJson(child))
            }
            return array
        }

        /**
         * Each child takes the parent value passed in, which is the enclosing member's own parent
         * field, not its title. id and type default to 0, and any parent or branch stored in the
         * entry is ignored. For example, reading an entry whose child has its own child yields
         * that child with an empty list, so the grandchild is lost.
         */
        fun parseChildren(parent: String, branch: JSONArray?): List<KomicaMenuMember> {
            val result = ArrayList<KomicaMenuMember>()
            if (branch != null) {
                for (i in 0 until branch.length()) {
                    val title = branch.getJSONObject(i).getString(KomicaMenuMember.Key.TITLE_KEY)
                    val url = branch.getJSONObject(i).getString(KomicaMenuMember.Key.URL_KEY)
                    val id = branch.getJSONObject(i).optInt(KomicaMenuMember.Key.ID_KEY)
                    val type = branch.getJSONObject(i).optInt(KomicaMenuMember.Key.TYPE_KEY)
                    val children = ArrayList<KomicaMenuMember>()
                    val child = KomicaMenuMember(title, url, id, type, parent, children)
                    result.add(child)
                }
            }
            return result
        }

        /**
         * An empty list gives an empty result. Each map's own children are converted by the
         * constructor, which calls back into this method.
         */
        fun fromHashMaps(hashMaps: List<HashMap<String, Any>>): List<KomicaMenuMember> {
            val result = ArrayList<KomicaMenuMember>()
            for (hashMap in hashMaps) {
                result.add(KomicaMenuMember(hashMap))
            }
            return result
        }
    }

}
