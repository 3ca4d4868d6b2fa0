package com.mikepenz.iconics.l

import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.mikepenz.iconics.Iconics

interface b_2 {

    /**
     * b() passes this value to ResourcesCompat.getFont when it loads the typeface.
     */
    fun c(): Int

    fun a(): String

    // Falls back to the default typeface when the font cannot be loaded
    fun b(): Typeface =
        runCatching { ResourcesCompat.getFont(Iconics.applicationContext, c()) }.getOrNull() ?: Typeface.DEFAULT

}
