/*
 * Supplies the title, text, large icon and tap action for the media playback notification. All of
 * them are read from the mutable `episode` field, which `PlaybackNavigator` edits in place when
 * the item changes. `buildNotification` creates a `PlayerNotificationManager` that uses this
 * object as its description adapter. `glide` is `lateinit` and must be assigned before the manager
 * asks for an icon. The icon loads asynchronously: `getCurrentLargeIcon` returns at once, and the
 * bitmap reaches the manager's callback through `NotificationBitmapTarget` when Glide finishes.
 */
package jp.co.fendevo.webapi.v4.features.detail

import androidx.media3.common.Player
import androidx.media3.ui.PlayerNotificationManager

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.RequestManager

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import jp.co.fendevo.webapi.v4.AndroidApplication
import jp.co.fendevo.webapi.v4.core.extension.applyCacheKey
import jp.co.fendevo.webapi.v4.features.TopListActivity
import jp.co.fendevo.webapi.v4.features.item.EpisodeView

class PlayerNotificationAdapter(
    private val app: AndroidApplication
) : PlayerNotificationManager.MediaDescriptionAdapter {
    var selectedIndex: Int = 0
    lateinit var glide: RequestManager
    var episode = EpisodeView()

    override fun createCurrentContentIntent(player: Player): PendingIntent? {
        // Tapping the notification opens `TopListActivity` with the launcher action and category,
        // like starting the app from its icon.
        val intent = Intent(app, TopListActivity::class.java).apply {
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_LAUNCHER)
        }
        // With request code 0 every call targets the same `PendingIntent`, and `FLAG_IMMUTABLE`
        // stops the receiver from filling in the intent.
        return PendingIntent.getActivity(
            app,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
    }

    override fun getCurrentLargeIcon(
        player: Player,
        callback: PlayerNotificationManager.BitmapCallback
    ): Bitmap? {
        val request = glide.asBitmap()
            .load(episode.thumbnailUrl)
        request.applyCacheKey(2)
        request.into(NotificationBitmapTarget(callback))
        // Returning `null` tells the manager no bitmap is ready yet; it posts the notification
        // without one and updates it when `callback.onBitmap` runs.
        return null
    }

    override fun getCurrentContentTitle(player: Player): String {
        return episode.episodeName.toString()
    }

    override fun getCurrentContentText(player: Player): String? {
        return episode.programName.toString()
    }

    fun buildNotification(): PlayerNotificationManager {
        // Each call builds a new manager, which shows nothing until a player is set on it.
        return PlayerNotificationManager
            .Builder(app, 1, "PLAYBACK_NOTIFICATION_CHANNEL_ID")
            .setMediaDescriptionAdapter(this)
            .build()
    }

    private class NotificationBitmapTarget(
        val callback: PlayerNotificationManager.BitmapCallback
    ) : CustomTarget<Bitmap>() {

        fun onBitmapReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            callback.onBitmap(resource)
        }

        override fun onLoadCleared(placeholder: Drawable?) {
        }

        /**
         * Glide calls this when the thumbnail has decoded; the bitmap is passed on to the
         * notification manager's callback.
         */
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            onBitmapReady(resource, transition)
        }
    }
}
