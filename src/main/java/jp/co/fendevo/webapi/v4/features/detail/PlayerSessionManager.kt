/*
 * Owns one ExoPlayer and prepares it either for an HLS stream URL or for a stored download,
 * attaching Mux monitoring to each prepared item. The player is built once in `init`, with an
 * adaptive track selector, default load control, an event logger and audio attributes.
 * `prepareStream` and `prepareDownload` reuse that player and replace its media source each time.
 * `preparePlayer` fixes the order of steps: track parameters, then source, then monitoring, then
 * prepare. Monitoring reads the episode from `app.playerDescriptionAdapter`, so that episode must
 * already describe the item being prepared.
 */
package jp.co.fendevo.webapi.v4.features.detail

import androidx.media3.common.AudioAttributes
import androidx.media3.common.MediaItem

import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.hls.DefaultHlsDataSourceFactory
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.util.EventLogger

import com.mux.stats.sdk.muxstats.MuxStatsSdkMedia3
import com.mux.stats.sdk.core.model.CustomerData
import com.mux.stats.sdk.core.model.CustomerPlayerData
import com.mux.stats.sdk.core.model.CustomerVideoData
import com.mux.stats.sdk.core.model.CustomerViewerData
import com.mux.stats.sdk.muxstats.monitorWithMuxData

import jp.co.fendevo.webapi.v4.AndroidApplication
import jp.co.fendevo.webapi.v4.core.extension.LoadRetryPolicy
import jp.co.fendevo.webapi.v4.core.extension.getDeviceName
import jp.co.fendevo.webapi.v4.core.extension.getPpid
import jp.co.fendevo.webapi.v4.core.extension.isTablet

class PlayerSessionManager(
    private val app: AndroidApplication
) {

    val player: ExoPlayer
    /**
     * Holds the monitor from the latest prepare whose episode id was non-zero; a prepare with id 0
     * leaves the earlier monitor here unchanged.
     */
    private var muxStats: MuxStatsSdkMedia3<ExoPlayer>? = null

    init {
        val trackSelector = DefaultTrackSelector(app, AdaptiveTrackSelection.Factory())
        val loadControl = DefaultLoadControl()
        player =
            ExoPlayer.Builder(app, DefaultRenderersFactory(app))
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build()
        player.addAnalyticsListener(EventLogger())
        // Passing `true` makes the player request audio focus itself and react when focus is lost.
        player.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(1)
                .setContentType(3)
                .build(),
            true
        )
    }

    fun getMuxStats(): MuxStatsSdkMedia3<ExoPlayer>? = muxStats

    fun prepareDownload(movieId: Int): ExoPlayer = preparePlayer(createDownloadSource(movieId))

    fun prepareStream(movieUrl: String): ExoPlayer = preparePlayer(createHlsSource(movieUrl))

    /**
     * Monitoring is attached after the source is set and before `prepare`, so it sees the item's
     * loading from the start.
     */
    private fun preparePlayer(mediaSource: MediaSource): ExoPlayer {
        configurePlayerMetrics()
        player.setMediaSource(mediaSource)
        attachMuxStats()
        player.prepare()
        return player
    }

    private fun configurePlayerMetrics() {
        // A fresh selector is built only to read its parameters. If player.trackSelector is null,
        // nothing is applied.
        val trackSelector = DefaultTrackSelector(app, AdaptiveTrackSelection.Factory())
        player.trackSelector?.setParameters(trackSelector.parameters.buildUpon().build())
    }

    private fun createHlsSource(movieUrl: String): HlsMediaSource {
        // Streams read through the same `downloadUtil` data source factory that download playback
        // uses.
        val hlsDataSourceFactory = DefaultHlsDataSourceFactory(app.downloadUtil.getDataSourceFactory())
        return HlsMediaSource.Factory(hlsDataSourceFactory)
            .setLoadErrorHandlingPolicy(LoadRetryPolicy())
            .createMediaSource(MediaItem.fromUri(movieUrl))
    }

    private fun createDownloadSource(movieId: Int): MediaSource {
        // Throws `NullPointerException` when there is no download manager or no request for
        // `movieId`.
        val request: DownloadRequest = app.downloadManager?.getDownloadRequest(movieId)!!
        // Builds the source from the stored request, so playback reads the downloaded data rather
        // than a fresh URL.
        return DownloadHelper.createMediaSource(request, app.downloadUtil.getDataSourceFactory())
    }

    private fun attachMuxStats() {
        val selectedEpisode = app.playerDescriptionAdapter.episode
        // Id 0 skips monitoring for this prepare.
        if (selectedEpisode.id == 0) return
        this.muxStats = player.monitorWithMuxData(
            app,
            "YOUR_MUX_ENV_KEY",
            CustomerData().apply {
                setCustomerViewerData(
                    CustomerViewerData().apply {
                        setMuxViewerDeviceName(this.getDeviceName())
                        // The device category is reported as either "Tablet" or "Phone".
                        setMuxViewerDeviceCategory(if (app.isTablet()) "Tablet" else "Phone")
                    }
                )
                setCustomerPlayerData(
                    CustomerPlayerData().apply {
                        setViewerUserId(this.getPpid())
                        setPlayerName(player.javaClass.simpleName)
                        setPlayerVersion("1.2.0")
                    }
                )
                setCustomerVideoData(CustomerVideoData().apply {
                    // The episode's id, name, folder and program name become the video id, title,
                    // series and producer.
                    setVideoId(selectedEpisode.id.toString())
                    setVideoTitle(selectedEpisode.episodeName.toString())
                    setVideoSeries(selectedEpisode.programFolder.toString())
                    setVideoProducer(selectedEpisode.programName.toString())
                    // A missing play time is reported as 0.
                    setVideoDuration((selectedEpisode.playTime ?: 0).toLong())
                    // `isLive` decides between the "live" and "vod" stream types.
                    setVideoStreamType(if (selectedEpisode.isLive) "live" else "vod")
                    // Only `programFolder` equal to "livenms" gets the first CDN label; any other
                    // folder, including none, is reported with the second.
                    setVideoCdn(if (selectedEpisode.programFolder == "livenms") "JOCDN" else "CloudFront")
                })
            }
        )
    }
}
