/*
 * Runs the media3 download service for episodes. The base service obtains its manager through
 * getDownloadManager, which registers a listener that posts a separate notification whenever a
 * download completes or fails, and logs analytics events on completion. The ongoing progress
 * notification comes from getForegroundNotification, and restarts go through the platform job
 * scheduler.
 */
package jp.co.fendevo.webapi.v4.features.download

import android.app.Notification
import android.content.Context
import android.os.Bundle
import androidx.media3.common.util.NotificationUtil

import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadNotificationHelper
import androidx.media3.exoplayer.offline.DownloadService
import androidx.media3.exoplayer.scheduler.PlatformScheduler

import jp.co.fendevo.webapi.v4.AndroidApplication
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.getDownloadedEpisode
import jp.co.fendevo.webapi.v4.core.extension.getQualityLabel
import jp.co.fendevo.webapi.v4.core.extension.logEventWithBundle
import jp.co.fendevo.webapi.v4.core.extension.sendEpisodeEvent

/**
 * The arguments are foreground notification id 2, a 1000 ms refresh interval for that
 * notification, the channel id and name resource, and 0 for no channel description.
 */
class EpisodeDownloadService : DownloadService(
    2,
    1000L,
    "DOWNLOAD_NOTIFICATION_CHANNEL_ID", R.string.download_channel_name,
    0
) {
    /**
     * Keeps a running id so that each finished or failed download gets its own notification rather
     * than replacing the previous one.
     */
    private class DownloadNotificationListener(
        private val context: Context,
        private val notificationHelper: DownloadNotificationHelper,
        private var nextNotificationId : Int
    ) : DownloadManager.Listener {

        override fun onDownloadChanged(
            downloadManager: DownloadManager,
            download: Download,
            finalException: Exception?
        ) {
            // States 3 and 4 are Download.STATE_COMPLETED and Download.STATE_FAILED. Any other
            // state returns before posting, so queued or progressing downloads produce nothing
            // here.
            val notification: Notification = when (download.state) {
                // Download completed
                3 -> {
                    val bundle = Bundle().apply {
                        val episode = getDownloadedEpisode(download)
                        putInt("episode_id", episode.id)
                        putString("video_quality", getQualityLabel())
                    }
                    // A completion is reported twice, first as a bundle with the episode id and
                    // quality label, then as an episode event carrying the same id.
                    logEventWithBundle("download_complete", bundle)
                    sendEpisodeEvent("video_download_complete", getDownloadedEpisode(download).id)
                    notificationHelper.buildDownloadCompletedNotification(
                        context,
                        R.drawable.ic_download_done,
                        null,
                        getDownloadedEpisode(download).episodeName
                    )!!
                }

                // Download failed
                4 -> {
                    notificationHelper.buildDownloadFailedNotification(
                        context,
                        R.drawable.ic_download_done,
                        null,
                        getDownloadedEpisode(download).episodeName
                    )!!
                }

                else -> return
            }
            // Post-increment: the first notification uses id 3 and the next uses 4, so
            // notifications accumulate instead of overwriting each other.
            NotificationUtil.setNotification(context, nextNotificationId++, notification)
        }
    }

    override fun getScheduler(): PlatformScheduler {
        // Job id 1 names the platform job that resumes downloads once their requirements are met.
        return PlatformScheduler(this, 1)
    }

    override fun getDownloadManager(): DownloadManager {
        val application =
            application as AndroidApplication
        val downloadManager: DownloadManager = application.downloadUtil.getDownloadManager()!!
        // Starting the ids at 3 keeps them clear of foreground id 2, so these notifications never
        // overwrite the ongoing progress notification.
        downloadManager.addListener(
            DownloadNotificationListener(
                this,
                application.downloadUtil.getNotificationHelper(),
                3
            )
        )
        return downloadManager
    }

    override fun getForegroundNotification(
        downloads: MutableList<Download>,
        notMetRequirements: Int
    ): Notification {
        val application =
            application as AndroidApplication
        // The base service rebuilds this at the 1000 ms interval from the current downloads, and
        // passes notMetRequirements through so the notification can reflect any unmet conditions.
        return application.downloadUtil.getNotificationHelper()
            .buildProgressNotification(
                application, R.drawable.ic_download, null, null, downloads,
                notMetRequirements
            )
    }
}
