/*
 * Robolectric tests that drive the image viewer end to end. A MockWebServer serves PNGs generated
 * on the fly, and a plain host activity launches ImageActivity through startImageActivity.
 * ImageActivity is then built from the intent that the host recorded. Helpers find the current
 * page fragment through the pager's adapter, send taps, press floating-toolbar buttons by label
 * and accept the folder chooser. Every helper that acts on the UI runs the main looper afterwards,
 * so posted work settles before the assertions. The tests cover the button toggle, the storage
 * permission, share and download, crop mode, the ad page, back-stack return and recreation.
 */
package idv.kuma.app.komica.fragments

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.theartofdev.edmodo.cropper.CropImageView
import idv.kuma.app.komica.R
import idv.kuma.app.komica.SntpResponder
import idv.kuma.app.komica.activities.ImageActivity
import idv.kuma.app.komica.auth.AccountManager
import idv.kuma.app.komica.auth.NetworkTime
import idv.kuma.app.komica.entities.KPostImage
import idv.kuma.app.komica.loadmore.ImagePagerAdapter
import idv.kuma.app.komica.util.startImageActivity
import idv.kuma.app.komica.views.floatingtoolbar.FloatingToolbar
import idv.kuma.app.komica.waitFor
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

/** A server answering every request with [body]. */
internal fun imageServer(body: (String) -> ByteArray) = MockWebServer().apply {
    // The body is computed per request from the request path, so a change to state the lambda
    // captures, such as size, affects the next request.
    setDispatcher(object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) = MockResponse().setBody(Buffer().write(body(request.path)))
    })
}

/**
 * Encodes a blank ARGB_8888 bitmap of the given size; PNG is lossless, so the quality of 100 is
 * ignored.
 */
internal fun png(width: Int, height: Int): ByteArray = ByteArrayOutputStream().also {
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
}.toByteArray()

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageViewerTest {
    // Width to height of the served image; a test may reassign it before openViewer, because the
    // server reads it on each request.
    private var size = 40 to 30
    private val server = imageServer { png(size.first, size.second) }
    // The viewer opens at the second URL, so its file name 2.png is the one the download and crop
    // assertions expect.
    private val urls = arrayListOf(server.url("/src/1.png").toString(), server.url("/src/2.png").toString())

    @After
    fun tearDown() = server.shutdown()

    // Robolectric records the started activity rather than launching it, so the viewer is built
    // from the host's next started intent; urls[1] is passed as the starting image, and the first
    // test checks this as pager index 1.
    private fun openViewer(): ActivityController<ImageActivity> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        host.startImageActivity(ArrayList(urls.map { KPostImage(it) }), urls, "http://board/", urls[1], "Home", false)
        val controller = Robolectric.buildActivity(ImageActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        waitFor { page(controller.get()).isImageLoaded() }
        return controller
    }

    // The cast fails when the current page is not an ImagePageFragment, such as the ad page.
    private fun page(activity: Activity): ImagePageFragment {
        val pager = activity.findViewById<ViewPager>(R.id.viewPagerImage)
        return (pager.adapter as ImagePagerAdapter).getFragment(pager.currentItem) as ImagePageFragment
    }

    // With write permission already granted, a button click opens the menu directly instead of
    // asking for permission first.
    private fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    // A down and an up at (5, 5) with equal timestamps form a quick tap; the 500 ms idle lets work
    // posted within that window run.
    private fun tap(activity: Activity) {
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, 5f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    private fun toolbar(activity: Activity) = activity.findViewById<FloatingToolbar>(R.id.floatingToolbarImage)

    // Every toolbar child must be a Button, or the cast throws; first throws if no button carries
    // the label.
    private fun click(activity: Activity, title: Int) {
        val bar = toolbar(activity)
        (0 until bar.childCount).map { bar.getChildAt(it) as Button }
            .first { it.text == activity.getString(title) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Picks the folder the storage chooser opens at; returns its path. */
    private fun chooseFolder(): String {
        // Must follow an action that shows the chooser; idling after the positive click lets the
        // download or save run before the caller asserts.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val folder = shadowOf(dialog).title.toString()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return folder
    }

    // BitmapFactory.decodeStream returns null when the file is not a decodable image.
    private fun decode(path: String) = File(path).inputStream().use { BitmapFactory.decodeStream(it) }

    @Test
    fun opensAtTheCurrentImageTapTogglesTheButtonAndBackClosesMenuThenScreen() {
        val activity = openViewer().get()
        assertEquals(1, activity.findViewById<ViewPager>(R.id.viewPagerImage).currentItem)
        val fab = activity.findViewById<View>(R.id.fabImage)
        tap(activity)
        assertEquals(View.VISIBLE, fab.visibility)
        tap(activity)
        assertEquals(View.GONE, fab.visibility)

        // Without a grant, the button only requests the permission; the menu opens once the result
        // reports it granted.
        fab.performClick()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0])
        assertFalse(toolbar(activity).isMenuOpen())
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(toolbar(activity).isMenuOpen())

        // The first back press closes the menu, and only the second one finishes the screen.
        activity.onBackPressed()
        assertFalse(toolbar(activity).isMenuOpen())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun shareSendsTheUrlAndDownloadGoesToTheChosenFolder() {
        grantStorage()
        val activity = openViewer().get()
        activity.findViewById<View>(R.id.fabImage).performClick()
        click(activity, R.string.menu_image_share)
        // Share sends the current image's URL as EXTRA_TEXT.
        assertEquals(urls[1], shadowOf(activity).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT))

        click(activity, R.string.menu_image_download)
        val folder = chooseFolder()
        // The DownloadManager shadow records the request, whose destination is the chosen folder
        // plus the URL's last path segment.
        val request = shadowOf(shadowOf(activity.getSystemService(DownloadManager::class.java)).getRequest(0))
        assertEquals(urls[1], request.uri.toString())
        assertEquals(File(folder, "2.png").path, request.destination.path)
    }

    @Test
    fun cropSharesAndSavesTheCutImageAndBackOrCancelLeavesCropMode() {
        size = 640 to 940 // twice the page: the page shows the top-left quarter's size at scale 1/2
        grantStorage()
        val activity = openViewer().get()
        val crop = activity.findViewById<CropImageView>(R.id.cropImagePage)
        activity.findViewById<View>(R.id.fabImage).performClick()
        click(activity, R.string.menu_image_crop)
        assertEquals(View.VISIBLE, crop.visibility)
        click(activity, R.string.menu_image_share)
        // In crop mode, share starts a chooser whose inner intent carries the cut image file as
        // EXTRA_STREAM.
        val chooser = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val shared = decode(chooser.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!)
        // The served image is 640 × 940, and the shared cut is half of that on each side: 320 ×
        // 470.
        assertEquals(320 to 470, shared.width to shared.height)

        // Confirming the crop opens the folder chooser; the file is saved as 2.png with the same
        // cut size, and crop mode ends.
        click(activity, R.string.menu_image_crop_confirm)
        val saved = decode(File(chooseFolder(), "2.png").path)
        assertEquals(320 to 470, saved.width to saved.height)
        assertEquals(View.GONE, crop.visibility)

        click(activity, R.string.menu_image_crop)
        click(activity, R.string.menu_image_cancel_crop)
        assertEquals(View.GONE, crop.visibility)
        click(activity, R.string.menu_image_crop)
        assertEquals(View.VISIBLE, crop.visibility)
        // Dismissing the chooser with its negative button also leaves crop mode.
        click(activity, R.string.menu_image_crop_confirm)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, crop.visibility)

        click(activity, R.string.menu_image_crop)
        // In crop mode, back only leaves crop mode and does not finish the activity.
        activity.onBackPressed()
        assertEquals(View.GONE, crop.visibility)
        assertFalse(activity.isFinishing)
    }

    /** One ad page follows the images: it hides the button and ignores taps; an ad-free account gets none. */
    @Test
    fun anAdPageFollowsTheImagesUnlessTheAccountIsAdFree() = SntpResponder(0).install().use {
        val activity = openViewer().get()
        val pager = activity.findViewById<ViewPager>(R.id.viewPagerImage)
        // The ad page is appended later than the two image pages, so the test waits for a count of
        // 3.
        waitFor { pager.adapter!!.count == 3 }
        assertTrue((pager.adapter as ImagePagerAdapter).getFragment(2) is AdFragment)
        val fab = activity.findViewById<View>(R.id.fabImage)
        tap(activity)
        assertEquals(View.VISIBLE, fab.visibility)
        pager.currentItem = 2
        // Moving to the ad page hides the button, and a later tap there does not bring it back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(View.GONE, fab.visibility)
        tap(activity)
        assertEquals(View.GONE, fab.visibility)

        // An expiry one day (86,400,000 ms) ahead makes the account ad-free.
        AccountManager.instance.userProfile.freeExpired = System.currentTimeMillis() + 86_400_000L
        val adFree = openViewer().get()
        var later = false
        // The absence of a page cannot be waited for, so the test sleeps and then waits for one
        // more network time round trip before it checks that only two pages exist.
        Thread.sleep(200)
        NetworkTime.instance.requestTime({ later = true }, {})
        waitFor { later }
        assertEquals(2, adFree.findViewById<ViewPager>(R.id.viewPagerImage).adapter!!.count)
    }

    /** A viewer kept on the back stack loses its view cleanly: its pages are its own, and neither its button's timer nor its receiver outlives the view. */
    @Test
    fun aViewerKeptOnTheBackStackComesBackWhole() {
        val activity = openViewer().get()
        val fragments = activity.supportFragmentManager
        // The pages are not held by the activity's fragment manager.
        assertTrue(fragments.fragments.none { it is ImagePageFragment })
        tap(activity) // shows the button, which hides itself 3 s later
        // Replacing the container with an empty Fragment on the back stack destroys the viewer's
        // view; the 4 s idle runs past the button's hide delay while that view is gone.
        fragments.beginTransaction().replace(R.id.activity_image, Fragment()).addToBackStack(null).commit()
        fragments.executePendingTransactions()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        fragments.popBackStackImmediate()
        waitFor { page(activity).isImageLoaded() }
        // After the view is popped back, exactly one download-complete receiver is registered.
        assertEquals(1, shadowOf(activity.application).registeredReceivers.count { it.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE) })
    }

    @Test
    fun afterARestoreTheShownViewerAndPagesAnswer() {
        grantStorage()
        // recreate() destroys and restores the activity, so the page must load again before it is
        // tapped.
        val controller = openViewer().recreate()
        val activity = controller.get()
        waitFor { page(activity).isImageLoaded() }
        tap(activity)
        val fab = activity.findViewById<View>(R.id.fabImage)
        assertEquals(View.VISIBLE, fab.visibility)
        fab.performClick()
        assertTrue(toolbar(activity).isMenuOpen())
    }
}
