/*
 * Checks three small pieces under Robolectric: rawTypeface falls back to Typeface.DEFAULT when
 * fontRes is 0, DEFAULT.log writes the message and the throwable as two entries under the tag, and
 * convertDpToPx truncates for both Int and Float input.
 */
package com.mikepenz.iconics

import android.graphics.Typeface
import android.util.Log
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class IconicsPiecesTest {

    @Test
    fun typefaceWithoutFontFallsBackToDefault() {
        Iconics.init(RuntimeEnvironment.getApplication())
        val typeface = object : com.mikepenz.iconics.l.b_2 {
            override fun fontRes(): Int = 0
            override fun mappingPrefix(): String = "missing"
        }
        // fontRes 0 names no resource, so the platform default typeface is expected.
        assertEquals(Typeface.DEFAULT, typeface.rawTypeface())
    }

    @Test
    fun defaultLoggerWritesMessageAndStackTrace() {
        ShadowLog.clear()
        com.mikepenz.iconics.m.c_2.DEFAULT.log(Log.WARN, "IconicsTest", "message", IllegalStateException("boom"))
        val logs = ShadowLog.getLogsForTag("IconicsTest")
        // Two entries: the message first, then one whose text includes the exception's message.
        assertEquals(2, logs.size)
        assertEquals("message", logs[0].msg)
        assertTrue(logs[1].msg.contains("boom"))
    }

    @Test
    fun dpToPxTruncates() {
        val context = RuntimeEnvironment.getApplication()
        val density = context.resources.displayMetrics.density
        // Both results are cut toward zero: at density 1.5, 3.3 dp is 4.95 and is expected as 4.
        assertEquals((10 * density).toInt(), com.mikepenz.iconics.m.e_2.convertDpToPx(context, 10))
        assertEquals((3.3f * density).toInt(), com.mikepenz.iconics.m.e_2.convertDpToPx(context, 3.3f))
    }
}
