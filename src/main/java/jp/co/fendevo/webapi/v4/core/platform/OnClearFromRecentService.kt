/*
 * Runs as a foreground service and posts a notification on each start command. When the app's task
 * is removed from recents, it calls AndroidApplication.onPlayerLeave, stops itself and logs the
 * end.
 */
package jp.co.fendevo.webapi.v4.core.platform

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import jp.co.fendevo.webapi.v4.AndroidApplication
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.logInfo

class OnClearFromRecentService : Service() {
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // The channel id must name a notification channel that already exists; on Android 8 and
        // later, startForeground rejects a notification posted to an unknown channel.
        val notification = NotificationCompat.Builder(this, "PLAYBACK_NOTIFICATION_CHANNEL_ID")
                .setContentTitle(applicationContext.getString(R.string.notification_channel_name))
                .setContentText(applicationContext.getString(R.string.Dialog_Ok))
                .setSmallIcon(R.drawable.icon_status_bar_white)
                .setAutoCancel(true)
                .build()
        startForeground(123, notification)

        // START_NOT_STICKY means the system does not recreate the service after killing it, until
        // something starts it again.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        (application as AndroidApplication).onPlayerLeave()
        stopSelf()
        logInfo(this, "ClearFromRecentService", "END")
    }
}
