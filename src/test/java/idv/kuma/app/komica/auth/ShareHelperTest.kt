/*
 * Drives ShareHelper on a plain Robolectric activity and reads the intents it starts through
 * nextStartedActivity, which consumes each intent as it returns it. With type 0 and a file uri, an
 * image ACTION_SEND is wrapped in a chooser. With type 1 and a bitmap, nothing is started from
 * this activity. shareText sends the given url as plain text.
 */
package idv.kuma.app.komica.auth

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareHelperTest {

    @Test
    fun anImageGoesThroughTheChooserAFacebookPhotoOpensNothingHereAndTextIsPlain() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val file = Uri.parse("file:///cache/share.png")
        ShareHelper.getInstance().shareContent(activity, 0, null, file, "", "")
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val image = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf<Any?>(Intent.ACTION_SEND, "image/*", file),
                listOf(image.action, image.type, image.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)))

        ShareHelper.getInstance().shareContent(activity, 1, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), file, "", null)
        // The chooser was already consumed above, so a null here means the type 1 call started no
        // activity.
        assertNull(shadowOf(activity).nextStartedActivity)

        ShareHelper.getInstance().shareText(activity, "http://img.example/a.png", 0, "Image", file)
        val text = shadowOf(activity).nextStartedActivity
        assertEquals(listOf<Any?>(Intent.ACTION_SEND, "text/plain", "http://img.example/a.png"),
                listOf(text.action, text.type, text.getStringExtra(Intent.EXTRA_TEXT)))
    }
}
