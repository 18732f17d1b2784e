/*
 * Keeps an in-memory copy of the DownloadManager's downloads, keyed by request id (the episode id
 * as text) and loaded once from the download index when constructed. A DownloadManager listener
 * keeps the copy current and forwards each change to registered DownloadListeners. A listener
 * receives events for the id it reports, or for every download when it reports -1. State queries
 * read only the map, while removals are sent to EpisodeDownloadService and leave the map until the
 * manager reports them.
 */
package app.download

import android.content.Context
import android.net.Uri
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.offline.DownloadRequest
import jp.co.fendevo.webapi.v4.core.extension.logWarning
import jp.co.fendevo.webapi.v4.core.extension.setChangeDownload
import jp.co.fendevo.webapi.v4.features.download.EpisodeDownloadService
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadIndex
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadService
import java.io.IOException
import java.util.concurrent.CopyOnWriteArraySet

class DownloadTracker(
    context: Context,
    private val dataSourceFactory: DataSource.Factory,
    downloadManager: DownloadManager
) {

    /** 监听下载状态 */
    interface DownloadListener {

        /**
         * -1 subscribes to every download; any other value matches only the download whose request
         * id is that number as text.
         */
        fun getDownloadId(): Int

        fun onRefreshAll() {}
        fun onDownloadUpdated(download: Download)
        /**
         * Called once with the id passed to addListener, before the listener is registered.
         */
        fun onInitialState(downloadId: Int)
    }

    class TrackFormatHolder(private val format: Format) {

        fun getFormat(): Format {
            return format
        }
    }

    private val appContext: Context = context.applicationContext
    /**
     * A copy-on-write set, so listeners can be added or removed while events are being sent, and
     * adding the same listener twice keeps one entry.
     */
    private val listeners: CopyOnWriteArraySet<DownloadListener> =
        CopyOnWriteArraySet()
    private val downloads: MutableMap<String, Download> = HashMap()
    private val downloadIndex: DownloadIndex

    /**
     * The listener is registered before the index is read, so changes reported during loading also
     * reach the map.
     */
    init {
        downloadIndex = downloadManager.getDownloadIndex()

        downloadManager.addListener(DownloadStateListener())
        loadDownloads()
    }

    /**
     * With the default id -1 the listener's initial call gets -1, the value that also means all
     * downloads.
     */
    fun addListener(listener: DownloadListener, downloadId: Int = -1) {
        listener.onInitialState(downloadId).also { listeners.add(listener) }
    }

    /**
     * 获取当前的下载列表
     *
     * @return 所有任务
     */
    val downloadList: MutableList<Download> get() = downloads.values.toMutableList()

    /**
     * Reads every stored download once; on an IOException the map keeps whatever was loaded before
     * the failure.
     */
    private fun loadDownloads() {
        try {
            downloadIndex.getDownloads().use { loadedDownloads ->
                while (loadedDownloads.moveToNext()) {
                    val download = loadedDownloads.getDownload()
                    downloads[download.request.id] = download
                }
            }
        } catch (e: IOException) {
            logWarning("DownloadTracker", "Failed to query downloads", e)
        }
    }

    /**
     * Returns null for an episode that has no tracked download.
     */
    fun getDownload2(downloadId: Int) = downloads[downloadId.toString()]

    /**
     * The helper reads through the cache-backed factory passed in by DownloadController.
     */
    fun createDownloadHelper(uri: Uri, renderersFactory: RenderersFactory): DownloadHelper {
        return DownloadHelper.forMediaItem(
            appContext, MediaItem.fromUri(uri), renderersFactory, dataSourceFactory
        )
    }

    /**
     * Returns the [DownloadRequest] for the given content unless its download has failed.
     */
    fun getDownloadRequest(downloadId: Int): DownloadRequest? {
        val download = downloads[downloadId.toString()]
        // 4: failed
        return if (download != null && download.state != 4) {
            download.request
        } else null
    }

    fun isFailed(downloadId: Int): Boolean {
        return downloads[downloadId.toString()]?.let {
            it.state == 4
        } ?: false
    }

    fun isDownloadedOrInProgress(downloadId: Int): Boolean {
        // 3: completed, 2: downloading, 7: restarting
        return downloads[downloadId.toString()]?.let {
            it.state == 3
                    || it.state == 2
                    || it.state == 7
        } ?: false
    }

    /**
     * True only when no entry exists, so a failed or removed-but-not-yet-reported download does
     * not count.
     */
    fun isNotDownloaded(downloadId: Int) = downloads[downloadId.toString()] == null

    fun isCompleted(downloadId: Int): Boolean {
        return downloads[downloadId.toString()]?.let {
            it.state == 3
        } ?: false
    }

    fun isQueuedOrDownloading(downloadId: Int): Boolean {
        // 2: downloading, 0: queued
        return downloads[downloadId.toString()]?.let {
            it.state == 2 || it.state == 0
        } ?: false
    }

    fun removeDownload(downloadId: Int) {
        removeDownloadById(downloadId.toString())
    }

    /**
     * Does nothing for unknown ids; the map entry stays until onDownloadRemoved arrives from the
     * manager.
     */
    fun removeDownloadById(downloadId: String) {
        downloads[downloadId]?.let {
            DownloadService.sendRemoveDownload(
                appContext, EpisodeDownloadService::class.java, it.request.id, false
            )
        }
    }

    /**
     * Each event updates the map first, so listeners that query the tracker see the new state;
     * setChangeDownload(true) runs only when at least one listener matches.
     */
    private inner class DownloadStateListener : DownloadManager.Listener {

        override fun onDownloadRemoved(
            downloadManager: DownloadManager, download: Download
        ) {
            downloads.remove(download.request.id)
            listeners.forEach {
                if (it.getDownloadId() == -1 ||
                    it.getDownloadId().toString() == download.request.id
                ) {
                    it.onDownloadUpdated(download)
                    setChangeDownload(true)
                }
            }
        }

        override fun onDownloadChanged(
            downloadManager: DownloadManager, download: Download, maxExceededException: Exception?
        ) {
            // Replaces any earlier entry with the same request id, so the map holds only the
            // latest state.
            downloads[download.request.id] = download
            listeners.forEach {
                if (it.getDownloadId() == -1 ||
                    it.getDownloadId().toString() == download.request.id
                ) {
                    it.onDownloadUpdated(download)
                    setChangeDownload(true)
                }
            }
        }
    }

    /**
     * Only listeners registered for all downloads (-1) get onRefreshAll; listeners for a single id
     * are skipped.
     */
    fun notifyDefaultListeners() {
        listeners.forEach {
            if (it.getDownloadId() == -1) {
                it.onRefreshAll()
            }
        }
    }

    fun removeListener(listener: DownloadListener) {
        listeners.remove(listener)
    }

    companion object {

    }

    /**
     * Returns null when the id is not tracked.
     */
    fun getDownloadState(downloadId: Int) = downloads[downloadId.toString()]?.state

    /**
     * Loops over a copy of the entries and asks the service to remove every download that is not
     * completed, including queued and failed ones.
     */
    fun removeIncompleteDownloads() {
        downloadList.forEach {
            // 3: completed
            if (it.state != 3) {
                this.removeDownloadById(it.request.id)
            }
        }
    }
}
