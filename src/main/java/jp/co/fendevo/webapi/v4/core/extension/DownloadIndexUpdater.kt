package jp.co.fendevo.webapi.v4.core.extension

import androidx.media3.database.DatabaseIOException
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.WritableDownloadIndex

import java.io.File
import java.io.IOException

object DownloadIndexUpdater {

    fun interface CacheKeyFactory {
        /**
         * Returns the key applied to a request before it is stored in the download index.
         */
        fun buildCacheKey(request: DownloadRequest): String?
    }

    /**
     * Reads the download requests from [file] and stores them in [downloadIndex], closing the file afterwards.
     */
    @Throws(IOException::class)
    fun importDownloadsFromFile(
        file: File?,
        cacheKeyFactory: CacheKeyFactory?,
        downloadIndex: WritableDownloadIndex,
        shouldCloseOnError: Boolean,
        stopped: Boolean
    ) {
        val carrierApi = CarrierApi(file)
        // An invalid file is neither read nor closed here.
        if (carrierApi.isValid()) {
            try {
                // One timestamp is taken for the whole file, so every imported entry shares the
                // same add and update time.
                val currentTimeMs = System.currentTimeMillis()
                val requests = carrierApi.readRequests()
                requests.forEach { request ->
                    handleDownloadRequest(cacheKeyFactory, request, downloadIndex, currentTimeMs, stopped)
                }
            } catch (throwable: Throwable) {
                // When shouldCloseOnError is false, the file stays open after a failure and
                // closing it is left to the caller. The error is rethrown either way.
                if (shouldCloseOnError) carrierApi.close()
                throw throwable
            }
            carrierApi.close()
        }
    }

    @Throws(DatabaseIOException::class)
    private fun handleDownloadRequest(
        cacheKeyFactory: CacheKeyFactory?,
        request: DownloadRequest?,
        downloadIndex: WritableDownloadIndex,
        addTimeMs: Long,
        stopped: Boolean
    ) {
        // Requests are skipped silently when there is no factory or the request is null.
        if (cacheKeyFactory != null && request != null) {
            // A null key throws here and aborts the rest of the import.
            val cacheKey = cacheKeyFactory.buildCacheKey(request)!!
            putDownload(request.copyWithId(cacheKey), downloadIndex, stopped, addTimeMs)
        }
    }

    /**
     * Stores [request] in [downloadIndex], merging it into an existing entry when there is one.
     */
    @Throws(DatabaseIOException::class)
    fun putDownload(request: DownloadRequest, downloadIndex: WritableDownloadIndex, stopped: Boolean, addTimeMs: Long) {
        // An existing entry keeps its own stop reason. A new entry gets state 3 if stopped,
        // otherwise 0, with start and update times both set to addTimeMs.
        val download: Download? = downloadIndex.getDownload(request.id)?.let { download ->
            mergeDownload(download, request, download.stopReason, addTimeMs)
        } ?: Download(request, if (stopped) 3 else 0, addTimeMs, addTimeMs, -1, 0, 0)
        download?.let { downloadIndex.putDownload(it) }
    }

    /**
     * Builds the entry that replaces [download] once [request] is merged into it.
     */
    fun mergeDownload(
        download: Download,
        request: DownloadRequest?,
        stopReason: Int,
        updateTimeMs: Long
    ): Download {
        val state = download.state
        // The old start time is kept only if the state is not 5 and the download is not in a terminal state.
        // Otherwise it resets to updateTimeMs.
        val startTimeMs = if (state != 5 && !download.isTerminalState()) download.startTimeMs else updateTimeMs
        // For example, state 5 or 7 gives 7, state 2 with stopReason 0 gives 0, and state 2 with
        // stopReason 4 gives 1.
        val newState =
            if (state == 5 || state == 7) 7
            else if (stopReason == 0) 0
            else 1

        return Download(
            download.request.copyWithMergedRequest(request!!),
            newState,
            startTimeMs,
            updateTimeMs,
            -1,
            stopReason,
            0,
        )
    }


}
