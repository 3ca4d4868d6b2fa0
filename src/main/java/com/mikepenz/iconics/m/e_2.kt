package com.mikepenz.iconics.m

import android.content.Context
import android.util.TypedValue

object e_2 {

    /**
     * Converts a "dp" size to a pixel size
     * @param context the current context required to get the density
     * @param dp the dp to convert to pixel
     * @return a pixel size
     */
    @JvmStatic
    fun convertDpToPx(context: Context, dp: Number): Int {
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics)
        // toInt truncates toward zero. At density 1.5, 10dp gives 15px, and 3dp gives 4.5, which
        // returns 4.
        return px.toInt()
    }
}
