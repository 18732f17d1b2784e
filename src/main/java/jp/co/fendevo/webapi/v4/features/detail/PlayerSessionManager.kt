package jp.co.fendevo.webapi.v4.features.detail

import O3.e_2
import O3.f_2
import O3.g_2
import O3.i_2

import Q.d_2
import Q.x_2

import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.hls.c_2
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.r_2
import androidx.media3.exoplayer.t_2
import androidx.media3.exoplayer.u_2

import com.mux.stats.sdk.muxstats.MuxStatsSdkMedia3
import com.mux.stats.sdk.muxstats.b

import jp.co.fendevo.webapi.v4.AndroidApplication
import jp.co.fendevo.webapi.v4.core.extension.LoadRetryPolicy
import jp.co.fendevo.webapi.v4.core.extension.getDeviceName
import jp.co.fendevo.webapi.v4.core.extension.getPpid
import jp.co.fendevo.webapi.v4.core.extension.isTablet

import m0.a_2
import m0.o_2

/**
 * A single player is built once and reused. Each prepare call swaps the media source on that same
 * instance.
 */
class PlayerSessionManager(
    private val app: AndroidApplication
) {

    private val player: u_2
    private var muxStats: MuxStatsSdkMedia3? = null

    init {
        val trackSelector = o_2(app, a_2.b_2())
        val loadControl = r_2()
        player =
            u_2.b_2(app, t_2(app))
                .o(trackSelector)
                .n(loadControl)
                .g()
        player.u(o0.a_2())
        player.W(
            d_2.e_2()
                .c(1)
                .b(3)
                .a(),
            true
        )
    }

    fun getMuxStats(): MuxStatsSdkMedia3? = muxStats

    fun getPlayer(): u_2 = player

    fun prepareDownload(movieId: Int): u_2 = preparePlayer(createDownloadSource(movieId))

    fun prepareStream(movieUrl: String): u_2 = preparePlayer(createHlsSource(movieUrl))

    /**
     * Metrics, source and Mux stats are all set again on each prepare. muxStats is replaced each
     * time a valid episode is selected.
     */
    private fun preparePlayer(mediaSource: androidx.media3.exoplayer.source.r_2): u_2 {
        configurePlayerMetrics()
        player.O(mediaSource)
        attachMuxStats()
        player.b()
        return player
    }

    private fun configurePlayerMetrics() {
        // A fresh selector is built only to read its parameters. If player.a() returns null,
        // nothing is applied.
        val trackSelector = o_2(app, a_2.b_2())
        player.a()?.l(trackSelector.c().a().D())
    }

    private fun createHlsSource(movieUrl: String): HlsMediaSource {
        // HLS segments load through the download util's data source factory, with LoadRetryPolicy
        // deciding retries.
        val hlsDataSourceFactory = c_2(app.downloadUtil.getDataSourceFactory())
        return HlsMediaSource.Factory(hlsDataSourceFactory)
            .c(LoadRetryPolicy())
            .e(x_2.c(movieUrl))
    }

    private fun createDownloadSource(movieId: Int): androidx.media3.exoplayer.source.r_2 {
        // Throws if movieId has no stored download request. Only ids that are already downloaded
        // may be passed.
        val request: DownloadRequest = app.downloadManager.getDownloadRequest(movieId)!!
        return DownloadHelper.n(request, app.downloadUtil.getCacheDataSourceFactory())
    }

    private fun attachMuxStats() {
        val selectedEpisode = app.playerDescriptionAdapter.episode
        // Id 0 means no episode is selected. Mux is then skipped and any earlier muxStats is kept.
        if (selectedEpisode.id == 0) return
        this.muxStats = player.b(
            app,
            "YOUR_MUX_ENV_KEY",
            e_2().apply {
                x(
                    i_2().apply {
                        v(this.getDeviceName())
                        u(if (app.isTablet) "Tablet" else "Phone")
                    }
                )
                u(
                    f_2().apply {
                        B(this.getPpid())
                        z(player.javaClass.simpleName)
                        A("1.2.0")
                    }
                )
                v(g_2().apply {
                    E(selectedEpisode.id.toString())
                    I(selectedEpisode.episodeName.toString())
                    G(selectedEpisode.programFolder.toString())
                    F(selectedEpisode.programName.toString())
                    // A missing duration is reported as 0.
                    D((selectedEpisode.duration ?: 0).toLong())
                    H(if (selectedEpisode.isLive) "live" else "vod")
                    // Only the livenms folder gets the first CDN label; every other folder gets
                    // CloudFront.
                    C(if (selectedEpisode.programFolder == "livenms") "JOCDN" else "CloudFront")
                })
            }
        )
    }
}
