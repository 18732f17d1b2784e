package jp.co.fendevo.webapi.v4.features.download

import T.B_2

import android.app.Notification
import android.content.Context
import android.os.Bundle

import androidx.media3.exoplayer.scheduler.PlatformScheduler

import h0.b_2
import h0.n_2
import h0.p_2
import h0.r_2

import jp.co.fendevo.webapi.v4.AndroidApplication
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.getDownloadedEpisode
import jp.co.fendevo.webapi.v4.core.extension.getQualityLabel
import jp.co.fendevo.webapi.v4.core.extension.logEventWithBundle
import jp.co.fendevo.webapi.v4.core.extension.sendEpisodeEvent

class EpisodeDownloadService : r_2(
    2,
    1000L,
    "DOWNLOAD_NOTIFICATION_CHANNEL_ID", R.string.download_channel_name,
    0
) {
    private class DownloadNotificationListener(
        private val context: Context,
        private val notificationHelper: p_2,
        private var nextNotificationId : Int
    ) : n_2.d_2 {

        override fun f(
            downloadManager: n_2,
            download: b_2,
            finalException: Exception?
        ) {
            // States other than 3 and 4 return before anything is posted, so only completion and
            // failure produce a notification.
            val notification: Notification = when (download.b) {
                // Download completed
                3 -> {
                    val bundle = Bundle().apply {
                        val episode = getDownloadedEpisode(download)
                        putInt("episode_id", episode.episodeId)
                        putString("video_quality", getQualityLabel())
                    }
                    logEventWithBundle("download_complete", bundle)
                    sendEpisodeEvent("video_download_complete", getDownloadedEpisode(download).episodeId)
                    // With !!, a null result from the helper throws NullPointerException here
                    // instead of posting nothing.
                    notificationHelper.a(
                        context,
                        R.drawable.ic_download_done,
                        null,
                        getDownloadedEpisode(download).title
                    )!!
                }

                // Download failed
                4 -> {
                    notificationHelper.b(
                        context,
                        R.drawable.ic_download_done,
                        null,
                        getDownloadedEpisode(download).title
                    )!!
                }

                else -> return
            }
            // Post-increment gives each notification its own id, so a later completion or failure
            // adds a new notification instead of replacing an earlier one.
            B_2.b(context, nextNotificationId++, notification)
        }
    }

    override fun p(): PlatformScheduler {
        // 1 is the JobScheduler job id that PlatformScheduler schedules under.
        return PlatformScheduler(this, 1)
    }

    /**
     * Each call attaches a new listener whose notification ids count up from 3.
     */
    override fun l(): n_2 {
        val application =
            application as AndroidApplication
        // With !!, a missing download manager throws NullPointerException here.
        val downloadManager: n_2 = application.downloadUtil.getDownloadManager()!!
        downloadManager.d(
            DownloadNotificationListener(
                this,
                application.downloadUtil.getNotificationHelper(),
                3
            )
        )
        return downloadManager
    }

    override fun m(
        downloads: MutableList<b_2>,
        notMetRequirements: Int
    ): Notification {
        val application =
            application as AndroidApplication
        return application.downloadUtil.getNotificationHelper()
            .e(
                application, R.drawable.ic_download, null, null, downloads,
                notMetRequirements
            )
    }
}
