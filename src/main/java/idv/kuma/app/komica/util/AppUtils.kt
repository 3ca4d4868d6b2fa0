/*
 * Small top-level helpers for reading assets, building analytics Bundles, extracting YouTube ids
 * and thumbnail URLs, and flattening a JSON object into a map.
 */
package idv.kuma.app.komica.util

import android.content.res.AssetManager
import android.os.Bundle
import org.json.JSONObject
import java.util.HashMap
import java.util.regex.Pattern

/**
 * use closes the reader after the whole asset is read, even if reading throws.
 */
fun AssetManager.readAsset(fileName: String): String =
  open(fileName).bufferedReader().use { it.readText() }


fun createScreenBundle(screenName: String) = Bundle().apply {
    putString("screenName", screenName)
}

/**
 * Inserts the id from extractYoutubeId into the hqdefault thumbnail path.
 */
fun youtubeThumbnailUrl(url: String): String {
    val id = extractYoutubeId(url)
    return "https://i.ytimg.com/vi/$id/hqdefault.jpg"
}

fun extractYoutubeId(url: String): String {
    val regex = "(?:youtube(?:-nocookie)?\\.com\\/(?:[^\\/\\n\\s]+\\/\\S+\\/|(?:v|e(?:mbed)?)\\/|\\S*?[?&]v=)|youtu\\.be\\/)([a-zA-Z0-9_-]{11})"
    val youtubeIdPattern = Pattern.compile(regex)
    val matcher = youtubeIdPattern.matcher(url)

    var youtubeId = ""
    if (matcher.find())
        youtubeId = matcher.group(1)
    return youtubeId
}

fun createEventBundle(category: String, action: String, label: String) = Bundle().apply {
    putString("category", category)
    putString("action", action)
    putString("label", label)
}

/**
 * Only top-level keys are copied, so nested objects and arrays stay as JSONObject or JSONArray
 * values. Input that is not valid JSON throws JSONException.
 */
fun parseJsonToMap(jsonStr: String): HashMap<String, *> {
    val jsonObj = JSONObject(jsonStr)
    val keys = jsonObj.keys()
    var key: String
    var value: Any
    var map = HashMap<String, Any>()
    while (keys.hasNext()) {
        key = keys.next()
        value = jsonObj.get(key)
        map[key] = value
    }
    return map
}
