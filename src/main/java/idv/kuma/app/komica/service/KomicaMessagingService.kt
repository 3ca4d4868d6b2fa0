/*
 * Receives Firebase Cloud Messaging callbacks: a new push token is handed to CloudSync, and each
 * received message becomes a system notification. sendNotification makes sure the channel exists
 * on Android O and later, then fills a NotificationCompat builder from the message's notification
 * title and body. When an image URL is present, Glide fetches the bitmap first and the
 * notification is posted from its listener. Channel creation uses the notification manager stored
 * in onCreate.
 */
package idv.kuma.app.komica.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import idv.kuma.app.komica.GlideApp
import idv.kuma.app.komica.R
import idv.kuma.app.komica.activities.KomicaHomeActivity
import idv.kuma.app.komica.auth.CloudSync
import idv.kuma.app.komica.util.AppLog
import idv.kuma.app.komica.util.ThemeColors

class KomicaMessagingService : FirebaseMessagingService() {
    val tag = KomicaMessagingService::class.java.simpleName
    private var notificationManager: NotificationManagerCompat? = null

    /**
     * Built fresh on each read. Request code 1000 with FLAG_CANCEL_CURRENT replaces any earlier
     * PendingIntent for the same intent. SINGLE_TOP reuses KomicaHomeActivity when it is already
     * on top.
     */
    private val createContentIntent: PendingIntent
        get() {
            val intent = Intent(this, KomicaHomeActivity::class.java)
            intent.flags =
                Intent.FLAG_ACTIVITY_SINGLE_TOP
            return PendingIntent.getActivity(
                this, 1000,
                intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

    /**
     * Looks up the channel by its resource id and creates it with high importance only when it is
     * absent, so later messages reuse it. If the manager field is still null, the safe calls skip
     * both steps.
     */
    private fun createNotificationChannel() {
        val notificationChannel =
            notificationManager?.getNotificationChannel(getString(R.string.notification_channel_id))
        if (notificationChannel == null) {
            val name: CharSequence = getString(R.string.notification_channel_name)
            val description = getString(R.string.notification_channel_description)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(
                getString(R.string.notification_channel_id), name, importance
            )
            channel.description = description
            notificationManager?.createNotificationChannel(channel)
        }
    }

    override fun onCreate() {
        super.onCreate()
        notificationManager = NotificationManagerCompat.from(this)
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        AppLog.logDebug(tag, "remote message: " + remoteMessage)
        sendNotification(remoteMessage)
    }

    override fun onMessageSent(msgId: String) {
        super.onMessageSent(msgId)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        AppLog.logDebug(tag, "token: $token")

        CloudSync.instance.updatePushToken(token)
    }

    override fun onSendError(msgId: String, exception: Exception) {
        super.onSendError(msgId, exception)
    }

    fun sendNotification(message: RemoteMessage) {
        // NotificationChannel exists only from API 26, so older devices skip channel setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
        val defaultNotificationColor = ThemeColors.getThemeColor(this, R.attr.colorAccent, Color.DKGRAY)


        val builder = NotificationCompat.Builder(
            this,
            getString(R.string.notification_channel_id)
        )
        builder.setSmallIcon(R.drawable.komica_icon)
        builder.setContentTitle(message.notification?.title)
        builder.setContentText(message.notification?.body)
        builder.color = defaultNotificationColor
        builder.setContentIntent(createContentIntent)
        // On O and later, the channel's IMPORTANCE_HIGH decides how the notification is shown.
        // This priority matters only on older versions.
        builder.priority = NotificationCompat.PRIORITY_DEFAULT
        builder.setGroup("komica_notification")
        builder.setChannelId(getString(R.string.notification_channel_id))
        // A message without a notification payload has a null imageUrl, so it is posted at once
        // with null title and body.
        if (message.notification?.imageUrl != null) {
            val imgUrl = message.notification?.imageUrl.toString()
            // Load the image first, then post the notification with or without it
            GlideApp.with(this)
                .asBitmap()
                .load(imgUrl)
                .listener(object : RequestListener<Bitmap?> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any,
                        target: Target<Bitmap?>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // A failed download still posts the plain notification. Returning true
                        // marks the event as handled, so Glide does nothing further with the
                        // target.
                        postNotification(builder)
                        return true
                    }

                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any,
                        target: Target<Bitmap?>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        AppLog.logDebug(tag, "Thread: " + Thread.currentThread())
                        val bigPictureStyle =
                            NotificationCompat.BigPictureStyle()
                        bigPictureStyle.bigPicture(resource)
                        bigPictureStyle.setSummaryText("notification with image")
                        // The style is set on the same builder, so the expanded notification shows
                        // the image.
                        builder.setStyle(bigPictureStyle)
                        postNotification(builder)
                        return true
                    }
                }).submit()
        } else {
            postNotification(builder)
        }
    }

    private fun postNotification(builder: NotificationCompat.Builder) {
        val notificationManagerCompat = NotificationManagerCompat.from(this)
        // With the fixed id 0, each new notification replaces the one already shown instead of
        // stacking.
        notificationManagerCompat.notify(0, builder.build())
    }
}
