package idv.kuma.app.komica.context

import android.content.Context

/**
 * Holds the application context for classes that have none of their own.
 */
object AppContext {

    lateinit var context: Context
        private set

    @JvmStatic
    fun getInstance(context: Context): AppContext {
        this.context = context.applicationContext ?: context
        return this
    }
}
