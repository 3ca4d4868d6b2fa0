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
            override fun c(): Int = 0
            override fun a(): String = "missing"
        }
        assertEquals(Typeface.DEFAULT, typeface.b())
    }

    @Test
    fun defaultLoggerWritesMessageAndStackTrace() {
        ShadowLog.clear()
        com.mikepenz.iconics.m.c_2.a.a(Log.WARN, "IconicsTest", "message", IllegalStateException("boom"))
        val logs = ShadowLog.getLogsForTag("IconicsTest")
        assertEquals(2, logs.size)
        assertEquals("message", logs[0].msg)
        assertTrue(logs[1].msg.contains("boom"))
    }

    @Test
    fun dpToPxTruncates() {
        val context = RuntimeEnvironment.getApplication()
        val density = context.resources.displayMetrics.density
        assertEquals((10 * density).toInt(), com.mikepenz.iconics.m.e_2.a(context, 10))
        assertEquals((3.3f * density).toInt(), com.mikepenz.iconics.m.e_2.a(context, 3.3f))
    }
}
