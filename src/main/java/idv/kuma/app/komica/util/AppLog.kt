/*
 * Writes log lines to the Android system log at the chosen level, under the given tag or
 * DEFAULT_TAG when the tag is null.
 */
package idv.kuma.app.komica.util

import android.util.Log

/**
 * The app's log lines, written to the system log under the caller's tag.
 */
object AppLog {

    private const val DEFAULT_TAG = "Komica"

    @JvmStatic
    @JvmOverloads
    fun logDebug(tag: String?, msg: String?, throwable: Throwable? = null) = log(Log.DEBUG, tag, msg, throwable)

    @JvmStatic
    @JvmOverloads
    fun logInfo(tag: String?, msg: String?, throwable: Throwable? = null) = log(Log.INFO, tag, msg, throwable)

    @JvmStatic
    @JvmOverloads
    fun logWarning(tag: String?, msg: String?, throwable: Throwable? = null) = log(Log.WARN, tag, msg, throwable)

    @JvmStatic
    @JvmOverloads
    fun logVerbose(tag: String?, msg: String?, throwable: Throwable? = null) = log(Log.VERBOSE, tag, msg, throwable)

    @JvmStatic
    @JvmOverloads
    fun logError(tag: String?, msg: String?, throwable: Throwable? = null) = log(Log.ERROR, tag, msg, throwable)

    /**
     * The one-argument form logs at error level under the default tag.
     */
    @JvmStatic
    fun logError(msg: String?) = log(Log.ERROR, DEFAULT_TAG, msg, null)

    private fun log(level: Int, tag: String?, msg: String?, throwable: Throwable?) {
        // A null msg is written as "null". With a throwable, the message is followed by a newline
        // and the stack trace.
        val text = if (throwable == null) msg.toString() else msg + "\n" + Log.getStackTraceString(throwable)
        Log.println(level, tag ?: DEFAULT_TAG, text)
    }
}
