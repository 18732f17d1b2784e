package jp.co.fendevo.webapi.v4.features.detail

import Q.B_2
import W0.k_2

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.RequestManager

import S1.c_2
import T1.b_2

import jp.co.fendevo.webapi.v4.AndroidApplication
import jp.co.fendevo.webapi.v4.core.extension.applyCacheKey
import jp.co.fendevo.webapi.v4.features.TopListActivity
import jp.co.fendevo.webapi.v4.features.item.EpisodeView

/**
 * Supplies the playback notification's text, thumbnail and tap action from the current episode.
 */
class PlayerNotificationAdapter(
    private val app: AndroidApplication
) : k_2.e_2 {
    var selectedIndex: Int = 0
    lateinit var glide: RequestManager
    var episode = EpisodeView()

    /**
     * A tap opens TopListActivity as a launcher entry. Request code 0 and the same intent reuse
     * one PendingIntent, which is immutable.
     */
    override fun a(player: B_2): PendingIntent? {
        val intent = Intent(app, TopListActivity::class.java).apply {
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_LAUNCHER)
        }
        return PendingIntent.getActivity(
            app,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
    }

    override fun c(
        player: B_2,
        callback: k_2.b_2
    ): Bitmap? {
        // Returns null at once. The thumbnail reaches the notification later, through the
        // callback, once Glide has loaded it.
        val request = glide.asBitmap()
            .load(episode.thumbnailUrl)
        request.applyCacheKey(2)
        request.into(NotificationBitmapTarget(callback))
        return null
    }

    override fun d(player: B_2): String? {
        return episode.episodeName.toString()
    }

    override fun b(player: B_2): String? {
        return episode.programName.toString()
    }

    fun buildNotification(): k_2 {
        return k_2
            .c_2(app, 1, "PLAYBACK_NOTIFICATION_CHANNEL_ID")
            .b(this)
            .a()
    }

    private class NotificationBitmapTarget(
        val callback: k_2.b_2
    ) : c_2<Bitmap>() {

        fun onBitmapReady(resource: Bitmap, transition: b_2<in Bitmap>?) {
            callback.a(resource)
        }

        override fun j(placeholder: Drawable?) {
        }

        override fun k(resource: Bitmap, transition: b_2<in Bitmap>?) {
            onBitmapReady(resource, transition)
        }
    }
}
