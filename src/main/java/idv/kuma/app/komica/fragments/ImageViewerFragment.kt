/*
 * Shows a post's images in a swipeable pager, with one ImagePageFragment per URL passed in the
 * arguments and one trailing AdFragment page when AdManager runs its whenNotAdFree callback. A
 * quick tap shows a floating action button, and the button opens a floating toolbar whose menu
 * shares, downloads or crops the current image. Crop mode swaps the current page's image for a
 * CropImageView and back. Both download and crop-save go through a StorageChooser directory
 * picker; on select, cropMode decides whether the cropped bitmap is written as PNG or a
 * DownloadManager request is enqueued. The click handlers read state that onCreate and
 * onViewCreated fill in (imageUrls, pagerAdapter, imagePosition, cropMode), so they rely on those
 * having run first.
 */
package idv.kuma.app.komica.fragments

import android.Manifest
import android.animation.Animator
import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.theartofdev.edmodo.cropper.CropImageView
import com.codekidlabs.storagechooser.StorageChooser
import idv.kuma.app.komica.R
import idv.kuma.app.komica.ViewIds
import idv.kuma.app.komica.auth.AdManager
import idv.kuma.app.komica.auth.ShareHelper
import idv.kuma.app.komica.entities.KPostImage
import idv.kuma.app.komica.fragments.callback.BaseFragment
import idv.kuma.app.komica.loadmore.ImagePagerAdapter
import idv.kuma.app.komica.util.AppLog
import idv.kuma.app.komica.views.PhotoViewPager
import idv.kuma.app.komica.views.floatingtoolbar.FloatingToolbar
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class ImageViewerFragment : BaseFragment() {
    /**
     * Index of the visible page. It starts from the arguments, is replaced by the lookup of the
     * current URL in onViewCreated, and is updated in onPageSelected. handleTouch reads it to tell
     * whether an ad page is showing.
     */
    private var imagePosition: Int = 0
    /**
     * True while the CropImageView covers the current page. Share and the picker's select listener
     * read it to choose between handling the cropped bitmap and handling the image URL.
     */
    private var cropMode = false

    private var currentImageUrl: String? = null

    private var pagerAdapter: ImagePagerAdapter? = null
    private var downloadManager: DownloadManager? = null
    private var downloadRequest: DownloadManager.Request? = null
    private var downloadReceiver: BroadcastReceiver? = null
    /**
     * Id returned by the last enqueue, or 0 when the DownloadManager is null. The receiver
     * compares each completion broadcast against it, so only the latest download counts.
     */
    private var downloadId: Long = 0
    private var imagePicker: StorageChooser? = null
    /**
     * Time in ms of the last ACTION_DOWN, compared on ACTION_UP to detect a tap.
     */
    private var touchDownTime: Long = 0
    private var images: MutableList<KPostImage> = ArrayList()
    private var domainUrl: String = ""
    private var imageList : MutableList<String> = ArrayList()
    /**
     * Copy of imageList filled in onViewCreated. Page index i maps to imageUrls[i], which share,
     * save and the GIF check all rely on.
     */
    private val imageUrls: MutableList<String> = ArrayList()

    /**
     * Logs each phase of the floating toolbar's morph and unmorph at warning level. It is attached
     * as the toolbar's morphListener in onViewCreated.
     */
    class MorphStateLogger : FloatingToolbar.MorphListener {
        override fun onMorphStart() {
            AppLog.logWarning(TAG, "onMorphStart")
        }

        override fun onMorphEnd() {
            AppLog.logWarning(TAG, "onMorphEnd")

        }

        override fun onUnmorphStart() {
            AppLog.logWarning(TAG, "onUnmorphStart")
        }

        override fun onUnmorphEnd() {
            AppLog.logWarning(TAG, "onUnmorphEnd")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_image, container, false)
    }

    /**
     * Clears AdManager's values, then reads the arguments under the same keys newInstance writes.
     * Without arguments, the empty defaults and position 0 stay in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AdManager.getInstance().values.clear()
        val args = arguments
        if (args != null) {
            args.getString("key_web_from")
            domainUrl = args.getString("domainUrl")
            images = args.getParcelableArrayList("image")
            imageList = args.getStringArrayList("imageList")
            imagePosition = args.getInt("imagePosition")
            currentImageUrl = args.getString("imageCurrentUrl")
        }
    }

    /**
     * Only pages that are ImagePageFragment and report isGif get their WebView released when the
     * fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (pagerAdapter != null) {
            for (fragment in pagerAdapter!!.fragments) {
                if (fragment is ImagePageFragment && fragment.isGif()) {
                    fragment.releaseWebView()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (activity != null) {
            // Pairs with the registration in setupDownloadReceiver, made for each new view.
            activity!!.unregisterReceiver(downloadReceiver)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the storage permission request made by the FAB click handler carries this code.
        // Once the dialog closes, control goes on to tryCrop, as it would if permission were
        // already held.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            tryCrop()
        }
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        setupDownloadReceiver()

        // A new adapter on the child fragment manager is built each time the view is created.
        // Pages are added in URL order, so the ad page, if any, comes last.
        pagerAdapter = ImagePagerAdapter(childFragmentManager)

        (0 until imageList.size).forEach { i ->
            imageUrls.add(imageList[i])
            // images[i] is paired with imageList[i] by index, so images needs at least as many
            // entries as imageList. For example, three URLs give image pages 0 to 2, and an ad
            // would land at index 3.
            pagerAdapter?.addFragment(ImagePageFragment.newInstance(imageList[i], domainUrl, images[i], "imgFun$i"), "img")
        }

        // After the images, one ad page while the user is not ad-free.
        AdManager.getInstance().whenNotAdFree {
            // The callback may arrive after the view is destroyed, so the ad page is added only
            // while a view exists.
            if (this.view != null) {
                pagerAdapter?.addFragment(AdFragment(), "ad")
                pagerAdapter?.notifyDataSetChanged()
            }
        }

        if (currentImageUrl != null) {
            // indexOfCurrentUrl returns -1 when the URL is not in the list, and that value is then
            // handed to the pager as its current item.
            imagePosition = indexOfCurrentUrl()
        }

        val pager = view.findViewById<PhotoViewPager>(ViewIds.viewPagerImage)
        pager.adapter = pagerAdapter
        // Keeps up to five pages on each side of the current one alive, so nearby pages keep their
        // loaded state while swiping.
        pager.offscreenPageLimit = 5
        pager.currentItem = imagePosition

        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Records the new page. A GIF page that hasn't loaded yet starts playing. A
            // ClassCastException from a non-image page is swallowed. Landing on the ad page closes
            // the toolbar menu and hides the FAB.
            override fun onPageSelected(position: Int) {
                imagePosition = position
                if (isGifPosition(position)) {
                    try {
                        (pagerAdapter?.getFragment(position) as ImagePageFragment).let {
                            if (!it.isImageLoaded()) {
                                it.play()
                            }
                        }
                    } catch (ex: ClassCastException) {
                    }

                }
                if (pagerAdapter?.getFragment(position) is AdFragment) {
                    findViewById<FloatingToolbar>(ViewIds.floatingToolbarImage).closeMenu()
                    hideFab()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        val floatingToolbarImage = findViewById<FloatingToolbar>(ViewIds.floatingToolbarImage)
        floatingToolbarImage.attachFab(findViewById(ViewIds.fabImage))
        floatingToolbarImage.closeMenu()
        // The morph listener is still attached below even though morphing is turned off here.
        floatingToolbarImage.setMorphEnabled(false)
        floatingToolbarImage.morphListener = MorphStateLogger()
        floatingToolbarImage.setClickListener(object : FloatingToolbar.ClickListener {
            override fun onMenuItemClick(item: MenuItem) {
                when (item.itemId) {
                    R.id.action_cancel -> floatingToolbarImage.closeMenu()

                    R.id.action_cancel_crop -> toggleCropMode()

                    R.id.action_share -> {
                        // In crop mode the cropped bitmap is written as PNG to a fixed share.png
                        // in the public Komica+/share directory, creating the directory first.
                        // Each share overwrites that file. If the write fails, the error is only
                        // printed and sharing still goes ahead.
                        if (cropMode) {
                            val cropImage = findViewById<CropImageView>(ViewIds.cropImagePage)
                            val croppedBitmap = cropImage.croppedImage
                            val targetDirectory = Environment.getExternalStoragePublicDirectory("Komica+/share")
                            if (!targetDirectory.exists()) {
                                targetDirectory.mkdirs()
                            }
                            val shareFile = File(Environment.getExternalStoragePublicDirectory("Komica+/share").toString() + File.separator + "share.png")
                            try {
                                shareFile.createNewFile()
                                val outputStream = FileOutputStream(shareFile)

                                croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)

                                outputStream.close()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }

                            ShareHelper.getInstance().shareContent(activity!!, 0, croppedBitmap, Uri.fromFile(shareFile), "", "")

                        } else {
                            // Outside crop mode, the share carries the current page's URL as text
                            // and as a Uri.
                            ShareHelper.getInstance().shareText(activity!!, imageUrls[pager.currentItem], 0, "Image", Uri.parse(imageUrls[pager.currentItem]))
                        }
                    }

                    R.id.action_download -> {
                        // Download and crop-confirm both open the same picker. Its select listener
                        // tells them apart by cropMode.
                        imagePicker?.show()

                    }

                    R.id.action_crop_confirm -> {
                        imagePicker?.show()

                    }

                    R.id.action_crop -> {
                        // GIF pages can't be cropped. The return leaves onMenuItemClick with
                        // cropMode unchanged.
                        if (isGifPosition(pager.currentItem)) {
                            Toast.makeText(context, "Gif is not support to crop.", Toast.LENGTH_LONG).show()
                            return
                        }
                        toggleCropMode()
                    }
                    else -> floatingToolbarImage.closeMenu()
                }
            }

            override fun onMenuItemLongClick(item: MenuItem) {}
        })


        findViewById<FloatingActionButton>(ViewIds.fabImage).setOnClickListener {
            val fab = findViewById<FloatingActionButton>(ViewIds.fabImage)
            // Without WRITE_EXTERNAL_STORAGE, a request is made with the FAB's context cast to
            // Activity, and onRequestPermissionsResult later calls tryCrop. With the permission
            // held, tryCrop runs at once.
            if (ContextCompat.checkSelfPermission(fab.context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(fab.context as Activity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_REQUEST_CODE)
            } else {
                tryCrop()
            }
        }

        // Fall back to the app's private files when no external storage is available
        val state = Environment.getExternalStorageState()
        val root = Environment.getExternalStorageDirectory()
        var initialDir: String? = root.path
        // A mounted or read-only state keeps the external root as the picker's starting directory.
        if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            initialDir = context?.filesDir?.path
        }

        // Builds a directory-only picker that starts at initialDir, allows a custom path, skips
        // the overview screen and hides hidden files.
        val builder = StorageChooser.Builder()
        builder.withActivity(activity)
        builder.withFragmentManager(activity?.fragmentManager)
        builder.withPredefinedPath(initialDir)
        builder.allowCustomPath(true)
        builder.skipOverview(true)
        builder.showHidden(false)
        builder.setType("dir")
        imagePicker = builder.build()


        imagePicker?.setOnCancelListener(object : StorageChooser.OnCancelListener {
            override fun onCancel() {
                // Leaving crop mode also closes the crop page, as a save does.
                hideCropPage()
                cropMode = false
            }

        })

        imagePicker?.setOnSelectListener(object : StorageChooser.OnSelectListener {
            override fun onSelect(path: String) {
                AppLog.logError("SELECTED_PATH", path)

                if (cropMode) {
                    val currImageUrl = imageUrls[pager.currentItem]
                    var saveFile: File? = null

                    // In crop mode the cropped bitmap is compressed as PNG at quality 100 into
                    // that file, whatever its extension.
                    saveFile = File(path + currImageUrl.substring(currImageUrl.lastIndexOf("/")))

                    var out: FileOutputStream? = null
                    try {
                        out = FileOutputStream(saveFile)

                        val cropImage = findViewById<CropImageView>(ViewIds.cropImagePage)
                        val croppedImage = cropImage.croppedImage
                        croppedImage?.compress(Bitmap.CompressFormat.PNG, 100, out)

                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    } finally {
                        try {
                            // The stream is closed in finally even when opening or compressing
                            // fails, and a close failure is only printed.
                            out?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                    hideCropPage()
                } else {
                    val currImageUrl = imageUrls[pager.currentItem]
                    val saveFile = File(path + currImageUrl.substring(currImageUrl.lastIndexOf("/")))
                    // The request may use Wi-Fi or mobile data and saves straight to the chosen
                    // file. The returned id replaces downloadId, so the receiver toasts only for
                    // this newest download.
                    downloadRequest = DownloadManager.Request(Uri.parse(currImageUrl))
                    downloadRequest?.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                    downloadRequest?.setDestinationUri(Uri.fromFile(saveFile))
                    downloadId = downloadManager?.enqueue(downloadRequest) ?: 0L

                }
                // Either branch ends crop mode. The crop branch has already restored the page
                // through hideCropPage.
                cropMode = false
            }
        })

    }

    /**
     * Gets the DownloadManager from the activity and builds the completion receiver. Each call
     * makes a new receiver object and registers it.
     */
    private fun setupDownloadReceiver() {
        downloadManager = activity?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // A broadcast without the id extra reads as -1, so it can't match a real download
                // id.
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action && intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) == downloadId) {
                    // Only the download this viewer enqueued triggers the toast.
                    Toast.makeText(getContext(), "download success", Toast.LENGTH_SHORT).show()
                }
            }
        }
        // Registered on the activity; the matching unregister is in onDestroyView.
        activity?.registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }


    /**
     * Looks up views through requireView, which throws IllegalStateException when no view exists.
     * Callers are limited to moments when the view is alive.
     */
    private fun <T : View> findViewById(id: Int): T {
        return requireView().findViewById(id)
    }

    /**
     * Returns false when the press was consumed here. Leaving crop mode comes first, closing an
     * open toolbar menu second, and anything else goes to BaseFragment.
     */
    override fun onBackPressed(): Boolean {
        if (cropMode) {
            cropMode = false
            hideCropPage()
            return false
        }

        if (view != null) {
            val floatingToolbarImage = view!!.findViewById<FloatingToolbar>(ViewIds.floatingToolbarImage)
            if (floatingToolbarImage != null) {
                if (floatingToolbarImage.isMenuOpen()) {
                    floatingToolbarImage.closeMenu()
                    return false
                }
            }
        }

        return super.onBackPressed()
    }

    /**
     * The current page must be an ImagePageFragment, or the cast fails (for example on the ad
     * page). Its bitmap and displayed rect are copied into the crop view, so cropping starts from
     * the region that was visible. The toolbar then switches to the crop menu.
     */
    private fun showCropPage() {
        val page: Fragment?
        if (pagerAdapter != null) {
            page = pagerAdapter!!.getFragment(requireView().findViewById<PhotoViewPager>(ViewIds.viewPagerImage).currentItem)
        } else {
            page = null
        }
        (page as ImagePageFragment).hideImage()
        findViewById<CropImageView>(ViewIds.cropImagePage).apply {
            visibility = View.VISIBLE
            setImageBitmap(page.getImageBitmap())
            setCropRect(page.getDisplayedRect())
        }
        findViewById<FloatingToolbar>(ViewIds.floatingToolbarImage).setMenu(R.menu.menu_crop)
    }

    /**
     * Reverses showCropPage. The page's image is shown again, the crop view is hidden with its
     * bitmap cleared, and the image-options menu is restored. It has the same cast requirement on
     * the current page.
     */
    private fun hideCropPage() {
        val page: Fragment?
        if (pagerAdapter != null) {
            page = pagerAdapter!!.getFragment(requireView().findViewById<PhotoViewPager>(ViewIds.viewPagerImage).currentItem)
        } else {
            page = null
        }
        (page as ImagePageFragment).showImage()
        findViewById<CropImageView>(ViewIds.cropImagePage).apply {
            visibility = View.GONE
            setImageBitmap(null)
        }
        findViewById<FloatingToolbar>(ViewIds.floatingToolbarImage).setMenu(R.menu.menu_image_crop_option)
    }

    /**
     * Flips cropMode first, so showCropPage or hideCropPage runs to match the new value.
     */
    private fun toggleCropMode() {
        cropMode = !cropMode
        if (cropMode) {
            showCropPage()
        } else {
            hideCropPage()
        }
    }

    /**
     * Opens the toolbar menu only when the current page is an ImagePageFragment whose image has
     * loaded. An ad page or a page still loading shows the not-ready toast instead.
     */
    private fun tryCrop() {
        var isPageReady = false
        val currentFragment = pagerAdapter?.getFragment(findViewById<PhotoViewPager>(ViewIds.viewPagerImage).currentItem)
        isPageReady = when (currentFragment) {
            is ImagePageFragment -> currentFragment.isImageLoaded()
            else -> false
        }

        if (isPageReady) {
            findViewById<FloatingToolbar>(ViewIds.floatingToolbarImage).openMenu()
        } else {
            Toast.makeText(context, R.string.message_image_is_not_ready, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Pages that aren't images answer false. Otherwise the URL is tested for the substring gif
     * anywhere in it, so .../a.gif is true and so is any URL with gif elsewhere in its text.
     */
    private fun isGifPosition(position: Int): Boolean {
        return if (pagerAdapter?.getFragment(position) is ImageViewerFragment) {
            false
        } else if (pagerAdapter?.getFragment(position) is AdFragment) {
            false
        } else imageUrls[position].contains("gif")

    }

    // A quick tap toggles the floating action button
    fun handleTouch(event: MotionEvent) {
        // A press counts as a tap when ACTION_UP comes within TAP_TIMEOUT_MILLIS (100 ms) of
        // ACTION_DOWN. Down at 1000 and up at 1080 is 80 ms, a tap; up at 1150 is 150 ms and is
        // ignored. A tap hides a visible FAB. Otherwise, with the menu closed and no ad page
        // showing, it shows the FAB and schedules a hide after 3000 ms.
        if (event.action == MotionEvent.ACTION_DOWN) {
            touchDownTime = System.currentTimeMillis()
        } else if (event.action == MotionEvent.ACTION_UP) {
            if (System.currentTimeMillis() - touchDownTime <= TAP_TIMEOUT_MILLIS) {
                if (view?.findViewById<FloatingActionButton>(ViewIds.fabImage)?.isShown == true) {
                    hideFab()
                } else {
                    if (view?.findViewById<FloatingToolbar>(ViewIds.floatingToolbarImage)?.isMenuOpen() == false) {
                        if (pagerAdapter?.getFragment(imagePosition) is AdFragment == false) {
                            showFab()
                            view?.findViewById<FloatingActionButton>(ViewIds.fabImage)?.postDelayed({ -> hideFab() }, 3000)
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the fade-in animation onto the FAB. A property animator listener makes the FAB visible
     * as the animation starts, so it fades in instead of popping in. Nothing happens without a
     * context.
     */
    private fun showFab() {
        if (context == null) {
            return
        }
        val animation = AnimationUtils.loadAnimation(context, R.anim.fab_fade_in)
        findViewById<FloatingActionButton>(ViewIds.fabImage).apply {
            this.animation = animation
            animate().setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    view?.findViewById<FloatingActionButton>(ViewIds.fabImage)?.visibility = View.VISIBLE
                }
                override fun onAnimationCancel(animator: Animator?) {
                }

                override fun onAnimationEnd(animator: Animator?) {
                }

                override fun onAnimationRepeat(animator: Animator?) {
                }
            }).start()
        }
    }

    private fun hideFab() {
        // The delayed hide can come after the view is gone.
        if (context == null || view == null) {
            return
        }
        // Mirrors showFab. The FAB becomes GONE only when the property animation ends, so the
        // fade-out stays visible while it runs.
        val animation = AnimationUtils.loadAnimation(context, R.anim.fab_fade_out)
        findViewById<FloatingActionButton>(ViewIds.fabImage).apply {
            this.animation = animation
            animate().setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator?) {
                }

                override fun onAnimationEnd(animator: Animator) {
                    view?.findViewById<FloatingActionButton>(ViewIds.fabImage)?.visibility = View.GONE
                }
                override fun onAnimationCancel(animator: Animator?) {
                }

                override fun onAnimationRepeat(animator: Animator?) {
                }
            }).start()
        }
    }

    /**
     * Linear search returning the first matching index, so with duplicate URLs the earliest page
     * wins. It returns -1 when there is no match.
     */
    private fun indexOfCurrentUrl(): Int {
        for (i in imageUrls.indices) {
            if (currentImageUrl == imageUrls[i]) {
                return i
            }
        }
        return -1
    }

    /**
     * TAG is used by MorphStateLogger. PERMISSION_REQUEST_CODE (1000) ties the storage request to
     * onRequestPermissionsResult, and TAP_TIMEOUT_MILLIS is the tap threshold in handleTouch.
     */
    companion object Factory {
        private val TAG = ImageViewerFragment::class.java.simpleName
        private var PERMISSION_REQUEST_CODE = 1000

        private var TAP_TIMEOUT_MILLIS: Long = 100

        /**
         * Both lists are cast to ArrayList for the Bundle, so callers must pass ArrayList
         * instances or the cast throws ClassCastException. The keys written here are the ones
         * onCreate reads back.
         */
        fun newInstance(keyWebFrom: String, imageList: List<String>, domainUrl: String, images: List<KPostImage>, imageCurrentUrl: String?): ImageViewerFragment {
            val fragment = ImageViewerFragment()
            val args = Bundle()
            args.putString("domainUrl", domainUrl)
            args.putString("key_web_from", keyWebFrom)
            args.putParcelableArrayList("image", images as ArrayList<KPostImage>)
            args.putStringArrayList("imageList", imageList as ArrayList<String>)
            args.putString("imageCurrentUrl", imageCurrentUrl)
            fragment.arguments = args
            return fragment
        }
    }
}
