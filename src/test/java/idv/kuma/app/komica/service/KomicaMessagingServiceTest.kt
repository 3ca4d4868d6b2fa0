/*
 * Robolectric tests of KomicaMessagingService. The service is built and created once per test
 * instance, and each message is built from a Bundle of string extras. Assertions read the posted
 * notification through the NotificationManager shadow. The tests cover the notification channel,
 * title, text and content intent, a big picture downloaded from a MockWebServer, and a new token
 * written to the signed-in user's Firestore document.
 */
package idv.kuma.app.komica.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.RemoteMessage
import idv.kuma.app.komica.R
import idv.kuma.app.komica.activities.KomicaHomeActivity
import idv.kuma.app.komica.auth.AccountManager
import idv.kuma.app.komica.waitFor
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class KomicaMessagingServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * create() runs onCreate before any test calls a handler.
     */
    private val service = Robolectric.buildService(KomicaMessagingService::class.java).create().get()

    /**
     * Each pair becomes a string extra of the Bundle from which the RemoteMessage is built.
     */
    private fun message(vararg pairs: Pair<String, String>) =
            RemoteMessage(Bundle().apply { pairs.forEach { putString(it.first, it.second) } })

    @Test
    fun messageBecomesANotificationThatOpensTheHomeScreen() {
        service.onMessageReceived(message("gcm.notification.title" to "Title", "gcm.notification.body" to "Body"))

        val channelId = app.getString(R.string.notification_channel_id)
        assertNotNull(manager.getNotificationChannel(channelId))
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals(channelId, notification.channelId)
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Body", notification.extras.getString(Notification.EXTRA_TEXT))
        // A message without an image gets no big picture.
        assertNull(notification.extras.get(Notification.EXTRA_PICTURE))
        // The content PendingIntent's saved intent targets the home activity.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(KomicaHomeActivity::class.java.name, intent.component!!.className)
    }

    @Test
    fun imageOfAMessageBecomesTheBigPicture() {
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // Only one response is enqueued; the wait stays inside use, so the image is fetched before
        // the server closes.
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(png.toByteArray())))
            service.onMessageReceived(message("gcm.notification.title" to "Picture",
                    "gcm.notification.image" to server.url("/picture.png").toString()))
            // The notification is posted after the image arrives, so the test waits for it.
            waitFor { shadowOf(manager).allNotifications.isNotEmpty() }
        }
        val notification = shadowOf(manager).allNotifications.single()
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE))
    }

    @Test
    fun newTokenGoesToTheUserDocument() {
        val users = FirebaseFirestore.getInstance().collection("users")
        // Seeds the user document and the profile's userId so the token write targets this
        // document.
        users.document("push-user").set(hashMapOf("userId" to "push-user"))
        AccountManager.instance.userProfile.userId = "push-user"

        service.onNewToken("token-1")

        var token: Any? = null
        // Each check issues a fresh get whose listener sets token later, so the loop runs until a
        // read returns the field.
        waitFor {
            users.document("push-user").get().addOnSuccessListener { token = it.data?.get("push_token") }
            token != null
        }
        assertEquals("token-1", token)
    }
}
