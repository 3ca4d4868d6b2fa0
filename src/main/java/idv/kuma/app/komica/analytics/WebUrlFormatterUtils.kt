package idv.kuma.app.komica.analytics

import android.content.Context
import idv.kuma.app.komica.R
import idv.kuma.app.komica.context.AppContext

/**
 * The addresses the app loads its menu, news and anime lists from. They are settings: their
 * defaults come from res/values/settings.xml, and a build or a test may set others here.
 */
object WebUrlFormatterUtils {

    @JvmField var baseUrl: String? = null
    @JvmField var menuUrl: String? = null
    @JvmField var promoteListUrl: String? = null
    /** Anime list pages; %1$d is the page number. */
    @JvmField var animeAllUrl: String? = null
    @JvmField var animeSerializedUrl: String? = null

    @JvmStatic
    fun getBaseUrl(): String = baseUrl ?: setting(R.string.url_base)

    @JvmStatic
    fun getMenuUrl(): String = menuUrl ?: setting(R.string.url_menu)

    @JvmStatic
    fun getPromoteListUrl(): String = promoteListUrl ?: setting(R.string.url_promote_list)

    @JvmStatic
    fun getBBSAnimeAll(context: Context?, page: Int): String =
            String.format(animeAllUrl ?: setting(R.string.url_anime_all), page)

    @JvmStatic
    fun getBBSAnimeSerialized(context: Context?, page: Int): String =
            String.format(animeSerializedUrl ?: setting(R.string.url_anime_serialized), page)

    private fun setting(id: Int): String = AppContext.context.getString(id)
}
