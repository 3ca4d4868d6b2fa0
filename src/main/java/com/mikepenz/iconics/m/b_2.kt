package com.mikepenz.iconics.m

import android.util.Log

internal class b_2 : c_2 {

    /**
     * Low-level logging call.
     * @param level The priority/type of this log message
     * @param tag The tag associated with the message
     * @param message The message you would like logged.
     * @param throwable An optional throwable to log
     */
    override fun log(level: Int, tag: String, message: String, throwable: Throwable?) {
        Log.println(level, tag, message)
        // The stack trace is written as a second entry with the same level and tag, and only when
        // a throwable is given.
        if (throwable != null) Log.println(level, tag, Log.getStackTraceString(throwable))
    }
}
