package com.mikepenz.iconics.m

interface c_2 {

    companion object {
        /**
         * A static field, so Java callers can read c_2.a directly.
         */
        @JvmField
        val a: c_2 = b_2()
    }

    fun a(level: Int, tag: String, message: String, throwable: Throwable?)
}
