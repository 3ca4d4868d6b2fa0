package com.mikepenz.iconics.l

import android.graphics.Typeface
import b.h.h.c.f_2

interface b_2 {

    /**
     * b() passes this value to f_2.a when it loads the typeface.
     */
    fun c(): Int

    fun a(): String

    // Falls back to the default typeface when the font cannot be loaded
    fun b(): Typeface =
        runCatching { f_2.a(com.mikepenz.iconics.a_2.a(), c()) }.getOrNull() ?: Typeface.DEFAULT

}
