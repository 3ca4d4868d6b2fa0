/*
 * Finds the launcher activities through the package manager, orders them, and for each one builds,
 * starts and shows the activity under Robolectric with native graphics, so the views really draw.
 * texts walks the visible view tree to print every non-blank TextView text, and screenshot draws
 * the decor view into a bitmap and writes it as a PNG. The test fails unless the launchers are
 * exactly the two home activities, the application is KomicaApplication and no activity finishes
 * on start.
 */
package idv.kuma.app.komica

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import idv.kuma.app.komica.activities.Komica2HomeActivity
import idv.kuma.app.komica.activities.KomicaHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: starts each launcher activity of the manifest under Robolectric with
 * the real application, prints the texts on its screen and saves a screenshot (target/screen.png,
 * then target/screen2.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Test
    fun eachLauncherActivityStartsAndShowsItsScreen() {
        val app = RuntimeEnvironment.getApplication()
        // setPackage limits the query to this app's own activities.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // The home screen first, then the second home.
        val infos = app.packageManager.queryIntentActivities(launcher, 0).map { it.activityInfo }
                .sortedBy { it.name != KomicaHomeActivity::class.java.name }
        // sortedBy on a Boolean puts false first, so KomicaHomeActivity leads; the sort is stable,
        // so the rest keep query order.
        assertEquals(listOf(KomicaHomeActivity::class.java.name, Komica2HomeActivity::class.java.name), infos.map { it.name })
        assertTrue(app is KomicaApplication)
        infos.forEachIndexed { i, info ->
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(info.name) as Class<out Activity>
            // The launcher intent is aimed at this class, as a launcher would start it; setup runs
            // create, start and resume, and visible attaches the window so the views get a size.
            val activity = Robolectric.buildActivity(type, Intent(launcher).setClassName(app, info.name)).setup().visible().get()
            assertFalse(activity.isFinishing)

            val root = activity.window.decorView
            println("Started ${app.javaClass.simpleName} / ${type.simpleName}; the screen shows:")
            texts(root).forEach { println("  $it") }
            // File.outputStream does not create directories, so target must already exist under
            // the working directory.
            screenshot(root, File(if (i == 0) "target/screen.png" else "target/screen${i + 1}.png"))
        }
    }

    private fun texts(view: View): List<String> = when {
        // Skipping an invisible or gone view also skips its whole subtree.
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        // Buttons and other TextView subclasses count too; blank texts are dropped.
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun screenshot(root: View, file: File) {
        // A view that has not been laid out has size 0, and createBitmap would throw for it, so no
        // file is written.
        if (root.width <= 0 || root.height <= 0) return
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
