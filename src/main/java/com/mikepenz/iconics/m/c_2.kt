package com.mikepenz.iconics.m

interface c_2 {

    companion object {
        /**
         * A static field, so Java callers can read c_2.DEFAULT directly.
         */
        @JvmField
        val DEFAULT: c_2 = b_2()
    }

    fun log(level: Int, tag: String, message: String, throwable: Throwable?)
}
