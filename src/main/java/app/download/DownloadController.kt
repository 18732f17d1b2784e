/*
 * Starts, gates and tracks offline episode downloads on top of a media3 DownloadManager, creating
 * the database provider, cache, manager and tracker lazily and only once. A download request first
 * passes login or membership, Wi-Fi and current-state checks. It then asks GetDownloadUrlUseCase
 * for a URL and may show a quality sheet. A DownloadHelper prepares the media, and its callback
 * picks one AVC video quality and sends the request to EpisodeDownloadService. The request id is
 * the episode id as text, which is how DownloadTracker later finds the episode's state.
 */
package app.download

import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.media3.common.Format
import androidx.media3.common.util.Util
import androidx.media3.database.DatabaseProvider
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.offline.DefaultDownloadIndex
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadNotificationHelper
import androidx.media3.exoplayer.offline.DownloadService
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import app.download.db.DownloadFileDao
import app.ui.BaseActivity
import jp.co.fendevo.webapi.v4.AndroidApplication
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.DownloadIndexUpdater
import jp.co.fendevo.webapi.v4.core.extension.getDownloadedEpisode
import jp.co.fendevo.webapi.v4.core.extension.getBitrateSelection
import jp.co.fendevo.webapi.v4.core.extension.getQualityLabel
import jp.co.fendevo.webapi.v4.core.extension.isBitrateAutoDownload
import jp.co.fendevo.webapi.v4.core.extension.isLoggedIn
import jp.co.fendevo.webapi.v4.core.extension.isMemberShip
import jp.co.fendevo.webapi.v4.core.extension.isTestDownloadError
import jp.co.fendevo.webapi.v4.core.extension.isWifiConnected
import jp.co.fendevo.webapi.v4.core.extension.isWifiOnly
import jp.co.fendevo.webapi.v4.core.extension.logErrorMessage
import jp.co.fendevo.webapi.v4.core.extension.logEventWithBundle
import jp.co.fendevo.webapi.v4.core.extension.logInfoMessage
import jp.co.fendevo.webapi.v4.core.extension.sendQualityEvent
import jp.co.fendevo.webapi.v4.core.extension.showUserStatusDialog
import jp.co.fendevo.webapi.v4.core.interactor.AppState
import jp.co.fendevo.webapi.v4.core.interactor.GetDownloadUrlUseCase
import jp.co.fendevo.webapi.v4.core.interactor.ResultCallback
import jp.co.fendevo.webapi.v4.core.model.DownloadUrlEntity
import jp.co.fendevo.webapi.v4.features.download.EpisodeDownloadService
import jp.co.fendevo.webapi.v4.features.item.EpisodeView
import sheet.DownloadSheetFragment
import sheet.QualitySheetFragment
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors

class DownloadController(
    private val app: AndroidApplication,
    private val getDownloadUrlUseCase: GetDownloadUrlUseCase
) {

    /**
     * Lives in the "downloads" subfolder of the download directory and is built once by
     * getDownloadCache, because a SimpleCache folder may only be held by one instance at a time.
     */
    private lateinit var downloadCache: Cache
    private lateinit var downloadDir: File
    private lateinit var downloadManager: DownloadManager
    private lateinit var downloadTracker: DownloadTracker
    private lateinit var actionsProvider: DatabaseProvider
    /**
     * Created on first use only, so the helper and its channel id exist only once a caller asks
     * for them.
     */
    private val notificationChannelLazy: Lazy<DownloadNotificationHelper> = lazy {
        createNotificationChannel()
    }
    /**
     * Copied from startDownload on every call; it later decides whether the episode action dialog
     * is dismissed and is passed to the stop and quality sheets.
     */
    private var isDownloadAllowed = false
    /**
     * Set only on the not-logged-in path, together with retryCallback, so the flow can be resumed
     * after the login screen.
     */
    var currentEpisode: EpisodeView? = null
    var retryCallback: () -> Unit = { noOp() }
        private set

    private fun emptyCallback() {
    }

    private fun noOp() {
    }

    private fun createNotificationChannel(): DownloadNotificationHelper {
        return DownloadNotificationHelper(
            app, "DOWNLOAD_NOTIFICATION_CHANNEL_ID"
        )
    }

    /**
     * Synchronized so concurrent first callers cannot build two managers over the same database
     * and cache; every public accessor of the manager or tracker goes through here.
     */
    @Synchronized
    private fun ensureDownloadManager() {
        if (!::downloadManager.isInitialized) {
            // Shares the actions database provider with the manager built below, so imported
            // legacy entries are what the manager sees when it starts.
            val actionFile = DefaultDownloadIndex(getActionsProvider())

            // Legacy files are imported before the manager is built, so it starts with their
            // entries. Entries from "tracked_actions" are added completed, while those from
            // "actions" are not.
            upgradeActionFile("actions", actionFile, false)
            upgradeActionFile("tracked_actions", actionFile, true)

            // Downloads run on a fixed pool of six threads; the database, cache and HTTP factory
            // are the same lazily created objects used for reading.
            downloadManager = DownloadManager(
                app,
                getActionsProvider(),
                getDownloadCache(),
                createHttpDataSourceFactory(),
                Executors.newFixedThreadPool(6)
            )
            // At most three downloads transfer at the same time; the rest wait in the queue.
            downloadManager.setMaxParallelDownloads(3)
            // Built after the manager because its constructor reads the manager's index and
            // registers a listener on it.
            downloadTracker = DownloadTracker(
                app, getDataSourceFactory(), downloadManager
            )
        }
    }

    /**
     * Imports a legacy action file from the download directory into the index, keying each entry
     * by its own id; the boolean decides whether the new entries count as completed.
     */
    private fun upgradeActionFile(
        fileName: String, actionFile: DefaultDownloadIndex, addNewDownloadsAsCompleted: Boolean
    ) {
        try {
            DownloadIndexUpdater.importDownloadsFromFile(
                File(getDownloadDirectory(), fileName), { it.id }, actionFile, true, addNewDownloadsAsCompleted
            )
        } catch (e: IOException) {
            // A failed import is only logged, so manager setup continues with whatever the index
            // already holds.
            Log.e("TAG", "Failed to upgrade action file: $fileName", e)
        }
    }

    /**
     * Not synchronized itself; its callers, ensureDownloadManager and getDownloadCache, hold this
     * controller's lock, so only one provider is made.
     */
    private fun getActionsProvider(): DatabaseProvider {
        if (!this::actionsProvider.isInitialized) {
            actionsProvider = StandaloneDatabaseProvider(app)
        }
        return actionsProvider
    }

    /**
     * SimpleCache never evicts here (NoOpCacheEvictor), so downloaded media stays until it is
     * removed explicitly.
     */
    @Synchronized
    private fun getDownloadCache(): Cache {
        if (!::downloadCache.isInitialized) {
            val downloadContentDirectory = File(getDownloadDirectory(), "downloads")
            downloadCache = SimpleCache(
                downloadContentDirectory,
                NoOpCacheEvictor(),
                getActionsProvider()
            )
        }
        return downloadCache
    }

    /**
     * With a null write sink the cache is only read: missing data comes from upstream and is not
     * stored, so playback reads never add to the download cache.
     */
    private fun createCacheDataSourceFactory(
        upstreamFactory: DataSource.Factory, cache: Cache
    ): CacheDataSource.Factory =
        CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(upstreamFactory)
            .setCacheWriteDataSinkFactory(null)
            // ignore the cache on read errors
            .setFlags(2)

    /**
     * getExternalFilesDir returns null when external storage is not available; the app's internal
     * files folder is used instead.
     */
    private fun getDownloadDirectory(): File {
        if (!::downloadDir.isInitialized) {
            downloadDir = app.getExternalFilesDir(null) ?: app.filesDir
        }
        return downloadDir
    }

    /**
     * The use case result comes back through a callback; a failure calls the retryCallback given
     * here, not the stored property.
     */
    private fun requestDownloadUrl(
        host: BaseActivity,
        episode: EpisodeView,
        retryCallback: () -> Unit
    ) {
        getDownloadUrlUseCase.invoke(AppState(episode.id)) {
            onInteractorReady(retryCallback, this@DownloadController, episode, host, it)
        }
    }

    /**
     * True only when the tracker holds a completed, downloading or restarting entry for the
     * episode and the episode's download window has not passed.
     */
    fun isDownloaded(episode: EpisodeView) =
        getDownloadTracker().isDownloadedOrInProgress(episode.id)
            && !episode.isPastDownloadWindow(getDownloadTracker())

    /**
     * Returns false on every path; the outcome is shown to the user through dialogs, sheets or a
     * started download.
     */
    fun startDownload(
        context: BaseActivity,
        episode: EpisodeView,
        isDownloadAllowed: Boolean = false,
        retryCallback: () -> Unit = { emptyCallback() }
    ): Boolean {
        // Stored before any check, so even a rejected call replaces the flag used by later sheets.
        this.isDownloadAllowed = isDownloadAllowed
        if (!episode.isDownloadable()) {
            return false
        }
        // Episodes with paidFlag "2" go through the membership check; all others go through the
        // login check.
        if (episode.paidFlag == "2") {
            startOrPromptDownloadAlt(context, episode, retryCallback)
        } else {
            startOrPromptDownload(context, episode, retryCallback)
        }
        return false
    }

    /**
     * Branch order matters: login, then the Wi-Fi-only setting, then a completed download, then a
     * fresh URL request, and finally the stop sheet for anything queued or in progress.
     */
    private fun startOrPromptDownload(
        context: BaseActivity, episode: EpisodeView, retryCallback: () -> Unit
    ): Boolean {
        return when {
            // Keeps the episode and callback in the properties before moving to login, so the
            // caller can resume the download afterwards.
            !isLoggedIn() -> {
                this.currentEpisode = episode
                this.retryCallback = retryCallback
                context.navigator.toLogin(context)
                false
            }
            isWifiOnly() && !isWifiConnected(context) -> {
                context.showMessageResId(R.string.pref_subscribe_wifi_download)
                false
            }
            // A completed download is fetched again only if its window has passed or the test
            // error flag is set; otherwise nothing happens.
            getDownloadTracker().isCompleted(episode.id) -> {
                handleExistingDownload(downloadTracker, context, episode, retryCallback)
                false
            }
            // A V3 download always gets a new URL, whatever its tracked state, and so does a
            // missing or failed one.
            getDownloadTracker().isNotDownloaded(episode.id)
                || episode.isDownloadV3
                || getDownloadTracker().isFailed(episode.id) -> {
                requestDownloadUrl(context, episode, retryCallback)
                true
            }
            else -> {
                // Reached for queued, downloading or other unfinished states, where the user is
                // offered to stop instead.
                showStopDialog(context, episode)
                false
            }
        }
    }

    /**
     * Same branch order as startOrPromptDownload, but without membership a dismiss dialog is shown
     * and no episode or callback is stored.
     */
    private fun startOrPromptDownloadAlt(
        context: BaseActivity, episode: EpisodeView, retryCallback: () -> Unit
    ): Boolean {
        return when {
            !isMemberShip() -> {
                val fragment = DismissDialogFragment()
                fragment.show(
                    context.supportFragmentManager,
                    DismissDialogFragment::class.java.simpleName
                )
                false
            }
            isWifiOnly() && !isWifiConnected(context) -> {
                context.showMessageResId(R.string.pref_subscribe_wifi_download)
                false
            }
            getDownloadTracker().isCompleted(episode.id) -> {
                handleExistingDownload(downloadTracker, context, episode, retryCallback)
                false
            }
            getDownloadTracker().isNotDownloaded(episode.id)
                || episode.isDownloadV3
                || getDownloadTracker().isFailed(episode.id) -> {
                requestDownloadUrl(context, episode, retryCallback)
                true
            }
            else -> {
                showStopDialog(context, episode)
                false
            }
        }
    }

    /**
     * The more-action dialog is closed only when downloads are allowed, before the sheet keyed by
     * the episode id is shown.
     */
    private fun showStopDialog(host: BaseActivity, episode: EpisodeView) {
        val fragment = DownloadSheetFragment.newInstance(isDownloadAllowed, episode.id)
        if (isDownloadAllowed) {
            host.dismissEpisodeMoreActionDialog()
        }
        fragment.show(host.supportFragmentManager, "DownloadStopBottomSheet")
    }

    /**
     * Does nothing when the tracker is null or has no entry for the episode id.
     */
    private fun handleExistingDownload(
        downloadTracker: DownloadTracker?,
        context: BaseActivity,
        episode: EpisodeView,
        retryCallback: () -> Unit
    ) {
        downloadTracker?.getDownload2(episode.id)?.let { download ->
            if (
                getDownloadedEpisode(download).isPastDownloadWindow(downloadTracker) ||
                isTestDownloadError()
            ) {
                requestDownloadUrl(context, episode, retryCallback)
            }
        }
    }

    /**
     * Never returns null once ensureDownloadManager has run, despite the nullable type.
     */
    fun getDownloadManager(): DownloadManager? {
        ensureDownloadManager()
        return downloadManager
    }

    fun getNotificationHelper(): DownloadNotificationHelper =
        notificationChannelLazy.value

    fun getDownloadTracker(): DownloadTracker {
        ensureDownloadManager()
        return downloadTracker
    }

    /**
     * fold runs exactly one branch: the retry callback on failure, or the cast entity on success.
     */
    private fun onInteractorReady(
        retryCallback: () -> Unit,
        downloadController: DownloadController,
        episode: EpisodeView,
        host: BaseActivity,
        it: ResultCallback<DownloadUrlEntity>
    ) {
        it.fold(
            { failure -> retryCallback() },
            { comment -> handleDownloadUrlResponse(downloadController, episode, host, comment as DownloadUrlEntity) }
        )
    }

    /**
     * A non-empty URL starts the download; an empty or missing one dismisses the progress dialog
     * and shows a message chosen by status.
     */
    private fun handleDownloadUrlResponse(
        downloadController: DownloadController,
        episode: EpisodeView,
        host: BaseActivity,
        comment: DownloadUrlEntity
    ) {
        val downloadUrl = comment.download
        if (downloadUrl != null && downloadUrl.url.isNotEmpty()) {
            val downloadUrlFileDao = DownloadFileDao(downloadController.app)
            // Stored file rows for the episode are deleted before the new download, and the
            // episode is reset to a fresh, unexpired, non-V3 state with the server's play limit.
            downloadUrlFileDao.deleteByEpisodeId(episode.id)
            val downloadUrlStr = downloadUrl.url
            episode.downloadPlayLimit = downloadUrl.limit
            episode.isDownloadV3 = false
            episode.isDownloadExpired = false

            downloadController.confirmAndDownload(downloadUrlStr, host, episode)
        } else {
            host.dismissProgressDialog()
            // Status 409 gets its own message; any other status goes to the shared user status
            // dialog together with the available flag.
            if (comment.status == 409) {
                host.showMessageResId(R.string.informationNotFoundOnServer)
            } else {
                host.showUserStatusDialog(comment.status, comment.available, host.navigator)
            }
        }
    }

    /**
     * With the bitrate-auto setting on, the quality sheet is shown and the download starts only
     * from its confirm action; with it off, the download starts at once.
     */
    private fun confirmAndDownload(
        downloadUrlStr: String?,
        host: BaseActivity,
        episode: EpisodeView
    ) {
        if (isBitrateAutoDownload()) {
            val fragment = QualitySheetFragment(isDownloadAllowed) {
                downloadAfterConfirm(this, episode, downloadUrlStr, host)
            }
            if (isDownloadAllowed) {
                host.dismissEpisodeMoreActionDialog()
            }
            fragment.show(host.supportFragmentManager, QualitySheetFragment::class.java.simpleName)
        } else {
            startDownloadHelper(episode, downloadUrlStr, host)
        }
    }

    private fun downloadAfterConfirm(
        downloadController: DownloadController,
        episode: EpisodeView,
        downloadUrlStr: String?,
        host: BaseActivity
    ) {
        downloadController.startDownloadHelper(episode, downloadUrlStr, host)
    }

    /**
     * Uses the downloadTracker field directly; every path here runs after getDownloadTracker has
     * already built it, via the state checks in startOrPromptDownload.
     */
    private fun startDownloadHelper(
        episode: EpisodeView,
        downloadUrlStr: String?,
        host: BaseActivity
    ) {
        // A new list for each helper, filled by the callback during preparation and read once when
        // choosing quality.
        val trackFormatHolders: ArrayList<DownloadTracker.TrackFormatHolder> = ArrayList()
        val downloadHelper = downloadTracker.createDownloadHelper(
            Uri.parse(downloadUrlStr), DefaultRenderersFactory(host)
        )
        downloadHelper.prepare(DownloadPrepareCallback(trackFormatHolders, host, episode))
    }

    /**
     * Receives DownloadHelper preparation results, collects candidate video tracks into the shared
     * list and turns one of them into a download request.
     */
    class DownloadPrepareCallback(
        private val trackFormatHolders: ArrayList<DownloadTracker.TrackFormatHolder>,
        private val host: BaseActivity,
        private val episode: EpisodeView
    ) : DownloadHelper.Callback {

        /**
         * Tracks are collected in period, group and track order, so index positions in the list
         * follow the manifest order.
         */
        override fun onPrepared(helper: DownloadHelper, tracksInfoAvailable: Boolean) {
            for (period in 0 until helper.getPeriodCount()) {
                val trackGroupArray = helper.getTrackGroups(period)
                for (j in 0 until trackGroupArray.length) {
                    val trackGroup = trackGroupArray.get(j)
                    for (k in 0 until trackGroup.length) {
                        val track = trackGroup.getFormat(k)
                        if (isSuitableVideoFormat(track)) {
                            trackFormatHolders.add(DownloadTracker.TrackFormatHolder(track))
                        }
                    }
                }
            }
            selectAndStartDownload(helper)
            // Released only after selectAndStartDownload, because building the download request
            // needs the prepared helper.
            helper.release()
        }

        /**
         * Leaves without downloading if the user has logged out while the helper was preparing.
         */
        private fun selectAndStartDownload(helper: DownloadHelper) {
            if (!isLoggedIn()) return
            var index = getBitrateSelection()
            // One track: selection must be 1 when auto is on, and index becomes 0. Two tracks:
            // selection 0 is rejected when auto is on, and selection 1 or 2 shifts down to 0 or 1.
            // With three or more tracks the selection is used unchanged.
            if (trackFormatHolders.size < 2) {
                if (trackFormatHolders.isEmpty() || (isBitrateAutoDownload() && index != 1)) {
                    showDownloadErrorDialog(host)
                    return
                }
                index = 0
            } else if (trackFormatHolders.size < 3) {
                if (isBitrateAutoDownload() && index == 0) {
                    showDownloadErrorDialog(host)
                    return
                }
                if (index > 0) index--
            }

            val holder = trackFormatHolders[index]
            // Caps width, height and bitrate at the chosen track, so the selector takes the best
            // track not above it, for example 1280x720 at 2000000 bps.
            val parameters = DefaultTrackSelector.Parameters
                .Builder(host)
                .setMaxVideoSize(holder.getFormat().width, holder.getFormat().height)
                .setMaxVideoBitrate(holder.getFormat().bitrate)
                .build()

            // replace the selection of every period with the chosen quality, once per renderer
            for (period in 0 until helper.getPeriodCount()) {
                val mappedTracks = helper.getMappedTrackInfo(period)
                helper.clearTrackSelections(period)
                for (renderer in 0 until mappedTracks.getRendererCount()) {
                    helper.addTrackSelection(period, parameters)
                }
            }

            // Sent before the analytics events, so logging never delays the request.
            startDownloadService(helper)

            val qualityBundle = Bundle()
            qualityBundle.putInt("episode_id", episode.id)
            qualityBundle.putString("video_quality", qualityBundle.getQualityLabel())
            logEventWithBundle("download_start", qualityBundle)
            sendQualityEvent(
                "video_download_start",
                episode.id,
                getQualityLabel()
            )
        }

        /**
         * The episode id as text becomes the request id, which DownloadTracker uses as its map
         * key; the episode's text form in UTF-8 is stored as the request data.
         */
        private fun startDownloadService(helper: DownloadHelper) {
            DownloadService.sendAddDownload(
                host,
                EpisodeDownloadService::class.java,
                helper.getDownloadRequest(episode.id.toString(), Util.getUtf8Bytes(episode.toString())),
                false
            )
        }

        /**
         * Logs every track it checks, and accepts only H.264 video ("video/avc", case ignored) of
         * at least 100000 bps.
         */
        private fun isSuitableVideoFormat(track: Format): Boolean {
            logInfoMessage("buildDownloadRequest ${track.bitrate} => track: $track")
            return track.sampleMimeType.equals("video/avc", ignoreCase = true)
                && track.bitrate >= 100000
        }

        /**
         * Shown when the stored quality cannot be matched to the available tracks; OK only closes
         * it.
         */
        private fun showDownloadErrorDialog(host: BaseActivity) {
            val dialog = AlertDialog.Builder(
                host,
                R.style.AlertDialogStyle
            )
                .setMessage(R.string.no_more_video_bitrate)
                .setPositiveButton(R.string.ok, null)
                .show()
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(ContextCompat.getColor(host, R.color.colorAccent))
        }

        /**
         * On preparation failure the error is logged and the helper released, and no download or
         * dialog follows.
         */
        override fun onPrepareError(helper: DownloadHelper, e: IOException) {
            logErrorMessage(e)
            helper.release()
        }
    }

    /**
     * Network reads go through the download cache first, so content already downloaded is served
     * from disk.
     */
    fun getDataSourceFactory(): DataSource.Factory {
        val upstreamFactory = DefaultDataSource.Factory(
            app,
            createHttpDataSourceFactory()
        )
        return createCacheDataSourceFactory(upstreamFactory, getDownloadCache())
    }

    /**
     * Creates a new default HTTP factory on each call, for both the manager and the read path.
     */
    fun createHttpDataSourceFactory(): HttpDataSource.Factory =
        DefaultHttpDataSource.Factory()

    /** Replaces the callback kept for after the login screen; null drops it. */
    fun setCallback(callback: (() -> Unit)?) {
        retryCallback = callback ?: { noOp() }
    }
}
