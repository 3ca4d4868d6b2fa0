/*
 * Sends content from an Activity to other apps through one shared instance. shareContent routes by
 * mode: 0 sends the file URI through a system chooser, 1 opens the Facebook share dialog with the
 * bitmap, any other value shows a "Done" toast on the UI thread. shareText sends plain text with
 * ACTION_SEND.
 */
package idv.kuma.app.komica.auth

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.Toast
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import idv.kuma.app.komica.R

class ShareHelper private constructor() {

    fun shareContent(activity: Activity, shareMode: Int, bitmap: Bitmap?, fileUri: Uri, title: String, content: String?) {
        when (shareMode) {
            0 -> shareImage(activity, fileUri)
            1 -> sharePhoto(activity, bitmap, title, content)
            else -> activity.runOnUiThread { Toast.makeText(activity, "Done", Toast.LENGTH_LONG).show() }
        }
    }

    private fun sharePhoto(activity: Activity, bitmap: Bitmap?, title: String, content: String?) {
        val photo = SharePhoto.Builder()
                .setCaption(if ("" != content && content != null) content else "share by " + activity.getString(R.string.app_name))
                .setBitmap(bitmap)
                .build()

        val sharePhotoContent = SharePhotoContent.Builder()
                .addPhoto(photo)
                .setShareHashtag(ShareHashtag.Builder().setHashtag("#" + activity.getString(R.string.app_name)).build())
                .build()

        com.facebook.share.widget.ShareDialog.show(activity, sharePhotoContent)
    }

    fun shareText(activity: Activity, content: String?, mode: Int, title: String?, uri: Uri) {
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        share.putExtra(Intent.EXTRA_TEXT, content)
        // Started directly without a chooser, so startActivity throws ActivityNotFoundException
        // when no app accepts text/plain.
        activity.startActivity(share)
    }

    fun shareImage(activity: Activity, fileUri: Uri) {
        val share = Intent(Intent.ACTION_SEND)
        share.type = "image/*"
        share.putExtra(Intent.EXTRA_STREAM, fileUri)
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_with)))
    }

    companion object {
        fun getInstance(): ShareHelper {
            return ShareHolder.instance
        }
    }

    /**
     * The holder is initialized on first access, which yields one ShareHelper created on first
     * getInstance call.
     */
    private object ShareHolder {
        internal val instance: ShareHelper = ShareHelper()
    }
}
