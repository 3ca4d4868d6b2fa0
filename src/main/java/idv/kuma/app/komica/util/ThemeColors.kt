package idv.kuma.app.komica.util

import android.content.Context
import android.util.TypedValue

/**
 * Colours that the current theme defines.
 */
object ThemeColors {

    /** The colour of the theme attribute attr, or defaultColor when the theme has none. */
    @JvmStatic
    fun getThemeColor(context: Context, attr: Int, defaultColor: Int): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(attr, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            value.data
        } else {
            defaultColor
        }
    }
}
