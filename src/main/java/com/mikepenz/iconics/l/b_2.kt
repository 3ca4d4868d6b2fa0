package com.mikepenz.iconics.l

import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.mikepenz.iconics.Iconics

interface b_2 {

    /**
     * rawTypeface() passes this value to ResourcesCompat.getFont when it loads the typeface.
     */
    fun fontRes(): Int

    fun mappingPrefix(): String

    // Falls back to the default typeface when the font cannot be loaded
    fun rawTypeface(): Typeface =
        runCatching { ResourcesCompat.getFont(Iconics.applicationContext, fontRes()) }.getOrNull() ?: Typeface.DEFAULT

}
