/*
 * Tests the util helpers under Robolectric: YouTube id extraction and thumbnail URLs, the bundles
 * keyed category/action/label and screenName, JSON-to-map parsing, and reading a whole asset as
 * text.
 */
package idv.kuma.app.komica.util

import org.robolectric.RuntimeEnvironment
import org.json.JSONArray
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppUtilsTest {

    @Test
    fun youtubeIdAndThumbnail() {
        assertEquals("dQw4w9WgXcQ", extractYoutubeId("https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=1"))
        assertEquals("dQw4w9WgXcQ", extractYoutubeId("https://youtu.be/dQw4w9WgXcQ"))
        // A URL outside the YouTube forms above yields the empty string, not null.
        assertEquals("", extractYoutubeId("https://example.com/watch?v=short"))
        // The thumbnail is built from the extracted id, so an embed link must be recognised too.
        assertEquals("https://i.ytimg.com/vi/dQw4w9WgXcQ/hqdefault.jpg",
                youtubeThumbnailUrl("https://www.youtube.com/embed/dQw4w9WgXcQ"))
    }

    @Test
    fun bundlesAndJsonMap() {
        val event = createEventBundle("cat", "act", "lab")
        assertEquals(listOf("cat", "act", "lab"), listOf("category", "action", "label").map { event.getString(it) })
        assertEquals("screen", createScreenBundle("screen").getString("screenName"))

        val map = parseJsonToMap("{\"a\":1,\"b\":\"x\",\"c\":[1,2]}")
        // Values keep their JSON types: the number comes back as the Int 1, and the array stays a
        // JSONArray rather than a list.
        assertEquals(1, map["a"])
        assertEquals("x", map["b"])
        assertTrue(map["c"] is JSONArray)
        // Bad input must throw JSONException rather than give an empty map; reaching the
        // AssertionError means nothing was thrown.
        try {
            parseJsonToMap("not json")
            throw AssertionError("JSONException expected")
        } catch (expected: JSONException) {
        }
    }

    @Test
    fun readAssetReadsWholeText() {
        val assets = RuntimeEnvironment.getApplication().assets
        val text = assets.readAsset("geoid_map/README.md")
        // Comparing UTF-8 byte counts with a direct read of the same asset checks that readAsset
        // returns the entire file, not just a first chunk.
        assertEquals(assets.open("geoid_map/README.md").use { it.readBytes().size }, text.toByteArray().size)
    }
}
