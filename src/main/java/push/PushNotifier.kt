package push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import jp.co.fendevo.webapi.v4.R

/**
 * Posts one notification for each push message. A tap on it starts the intent it was given, with
 * the message's data as extras and the message's link (if any) as the intent's data, so the
 * opened activity can route it like any deep link.
 */
class PushNotifier private constructor() {

    fun build(context: Context, message: RemoteMessage, intent: Intent) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    context.getString(R.string.push_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }
        val notification = message.notification
        val title = notification?.title ?: message.data["title"] ?: context.getString(R.string.app_name)
        val body = notification?.body ?: message.data["body"]
        for ((key, value) in message.data) {
            intent.putExtra(key, value)
        }
        notification?.link?.let { intent.data = it }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Each message gets its own id, so a later message neither replaces this notification
        // nor its pending intent.
        val id = (message.messageId ?: "$title$body${message.sentTime}").hashCode()
        val contentIntent = PendingIntent.getActivity(
            context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val built = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.push_notification_icon)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setContentIntent(contentIntent)
            .build()
        manager.notify(id, built)
    }

    companion object {
        const val CHANNEL_ID = "push_notification_channel"

        val shared = PushNotifier()
    }
}
