/*
 * Tests how AppConfigManager loads and searches its menu and reads remote config, and how
 * MenuLoader fetches the menu, against a MockWebServer that WebUrlFormatterUtils.menuUrl points
 * to. The load helper queues one answer, points menuUrl at the server and starts loadMenu with a
 * fallback string. It then waits until a MenuListener hears onMenuChanged on the main looper and
 * returns the group titles. AppConfigManager and MenuLoader are shared singletons, so each test
 * sees what the last load left behind, and reset clears menuUrl and shuts the server down after
 * every test.
 */
package idv.kuma.app.komica.auth

import android.os.Looper
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import idv.kuma.app.komica.analytics.WebUrlFormatterUtils
import idv.kuma.app.komica.auth.callback.ActionCallback
import idv.kuma.app.komica.entities.KomicaMenuMember
import idv.kuma.app.komica.waitFor
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigAndMenuTest {

    /**
     * Two groups: G1 holds ids 0 and 1, and id 0 has one branch entry; G2 holds id 2 of type 2.
     */
    private val menu = """[{"title":"G1","member":[
        {"title":"Talk","url":"http://a/1","id":0,"type":1,"branch":[{"title":"Sub","url":"http://a/1s"}]},
        {"title":"Art","url":"http://a/2","id":1,"type":1}]},
        {"title":"G2","member":[{"title":"News","url":"http://b/3","id":2,"type":2}]}]"""
    private val server = MockWebServer()
    private val config = AppConfigManager.instance

    @After
    fun reset() {
        WebUrlFormatterUtils.menuUrl = null
        server.shutdown()
    }

    /** Loads the menu (answered by [response]) and waits until its listeners hear of it. */
    private fun load(response: MockResponse, fallback: String): List<String?> {
        server.enqueue(response)
        WebUrlFormatterUtils.menuUrl = server.url("/menu").toString()
        // waitFor polls this flag, so a callback that ran on a background thread would leave it
        // false and the wait would not end.
        var onMain = false
        val listener = object : AppConfigManager.MenuListener {
            override fun onMenuChanged() { onMain = Looper.myLooper() == Looper.getMainLooper() }
            override fun onSettingsChanged() {}
        }
        config.addMenuListener(listener)
        config.loadMenu(fallback)
        waitFor { onMain }
        // Removing the listener keeps it from firing during a later load on the shared singleton.
        config.removeMenuListener(listener)
        return config.menuGroups.map { it.title }
    }

    @Test
    fun theMenuIsFetchedParsedAndLookedUpAndItsFavouritesRefreshed() {
        AccountManager.instance.saveMember(1, "Art", KomicaMenuMember("Art", "http://old", 1, 1, "G1", listOf()))
        assertEquals(listOf("G1", "G2"), load(MockResponse().setBody(menu), ""))
        assertEquals("Art", config.findMemberById(1)?.title)
        assertEquals("News", config.findMemberByUrl("http://b/3")?.title)
        assertEquals(listOf("Art"), config.searchMembers("Ar").map { it.title })
        // An empty query finds nothing; it does not match every member.
        assertTrue(config.searchMembers("").isEmpty())
        // The branch entry becomes Talk's only child, and its parent field holds Talk's title.
        val sub = config.findMemberById(0)!!.children!!.single()
        assertEquals(listOf("Sub", "Talk"), listOf(sub.title, sub.parent))
        assertEquals("http://a/2", AccountManager.instance.getFavorites(1).getJSONObject("Art").getString("url"))
    }

    @Test
    fun aFailedFetchParsesTheFallbackWhichEndsAtABrokenMember() {
        // A 500 answer makes the loader parse the fallback string, which gives the same two groups
        // as a fetched menu.
        assertEquals(listOf("G1", "G2"), load(MockResponse().setResponseCode(500), menu))
        // Group B's member has no id or type, and only A comes back, so parsing stops at that
        // member and both B and C are lost.
        val broken = """[{"title":"A","member":[]},{"title":"B","member":[{"title":"x","url":"u"}]},{"title":"C","member":[]}]"""
        assertEquals(listOf("A"), load(MockResponse().setResponseCode(500), broken))
        // the home screen's fallback is "": no menu
        assertEquals(listOf<String>(), load(MockResponse().setResponseCode(500), ""))
    }

    @Test
    fun menuLoaderFetchesTheType2MenuAndFindsMembersByTheirRunningId() {
        server.enqueue(MockResponse().setBody(menu))
        WebUrlFormatterUtils.menuUrl = server.url("/menu").toString()
        var loaded = false
        MenuLoader.instance.addLoadedListener(object : MenuLoader.LoadedListener {
            override fun onLoaded() { loaded = Looper.myLooper() == Looper.getMainLooper() }
        })
        MenuLoader.instance.fetchMenu()
        waitFor { loaded }
        assertEquals(listOf("G1", "G2"), MenuLoader.instance.groups!!.map { it.title })
        assertEquals("News", MenuLoader.instance.getMember(2)?.title)
        // getMember(2) finds News and getMember(3) gives null, because the menu has no id 3.
        assertNull(MenuLoader.instance.getMember(3))

        // a failed fetch keeps the groups and still tells the listeners that it ended
        loaded = false
        server.enqueue(MockResponse().setResponseCode(500))
        MenuLoader.instance.fetchMenu()
        waitFor { loaded }
        assertEquals(listOf("G1", "G2"), MenuLoader.instance.groups!!.map { it.title })
    }

    @Test
    fun remoteConfigSetsItsFieldsAndSwitchesLoginOn() {
        // These defaults are what fetchRemoteConfig is expected to copy into the manager's fields,
        // and switch_login must turn login on and notify login listeners.
        FirebaseRemoteConfig.getInstance().setDefaults(mapOf("anime_finish_native_percent" to 40,
                "force_update_version_code2" to 12, "switch_login" to true))
        var done = false
        var loginChanged = false
        val listener = object : AppConfigManager.ConfigListener {
            override fun onDataChanged() {}
            override fun onLoginChanged() { loginChanged = true }
        }
        config.addLoginListener(listener)
        try {
            config.fetchRemoteConfig(object : ActionCallback { override fun onComplete() { done = true } })
            waitFor { done }
            assertEquals(listOf(40, 12), listOf(config.animeFinishNativePercent, config.forceUpdateVersionCode))
            assertTrue(config.loginEnabled && loginChanged)
        } finally {
            config.removeLoginListener(listener)
            FirebaseRemoteConfig.getInstance().setDefaults(mapOf())
            config.loginEnabled = false
        }
    }
}
