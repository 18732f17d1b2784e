/*
 * Stand-in for Mux Data's media3 monitor (com.mux.stats.sdk.muxstats), which is not served here: only what the
 * app's player (PlayerSessionManager) calls. It records the monitored player's events in a PlaybackSession, with
 * internal heartbeats while it plays and seeking/seeked around a seek, and runs the core's trackers (the project's
 * app.playback copies: watch time, seek, playback time) on that session, as Mux core runs them on its view.
 */
package com.mux.stats.sdk.muxstats

import android.content.Context
import android.os.Handler
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import app.playback.HeartbeatInterval
import app.playback.PlaybackTimeReporter
import app.playback.SeekTracker
import app.playback.WatchTimeTracker
import com.mux.stats.sdk.core.PlaybackSession
import com.mux.stats.sdk.core.events.PlayerEvent
import com.mux.stats.sdk.core.model.CustomerData
import com.mux.stats.sdk.core.model.PlayerData

/** Watches a player for the view that [customerData] describes; each state change becomes a recorded event. */
class MuxStatsSdkMedia3<P : Player>(
    val context: Context,
    val envKey: String,
    val player: P,
    val customerData: CustomerData
) {
    val session = PlaybackSession()

    private val handler = Handler(player.applicationLooper)
    private var beating = false
    private var seeking = false

    /** An internal heartbeat now and then every heartbeat interval, while the player plays. */
    private val heartbeat = object : Runnable {
        override fun run() {
            record("internalheartbeat")
            handler.postDelayed(this, HeartbeatInterval.SHORT_INTERVAL.intervalMillis.toLong())
        }
    }

    private val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            record(
                when (playbackState) {
                    Player.STATE_BUFFERING -> "rebufferstart"
                    Player.STATE_READY -> "playing"
                    Player.STATE_ENDED -> "ended"
                    else -> "viewinit"
                }
            )
            if (playbackState == Player.STATE_READY && seeking) {
                seeking = false
                record("seeked")
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            record(if (isPlaying) "play" else "pause")
            if (isPlaying) startHeartbeat() else endHeartbeat(player.currentPosition)
        }

        override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
            if (reason != Player.DISCONTINUITY_REASON_SEEK) return
            // Heartbeats and the seek are measured from where the playhead was before it jumped.
            endHeartbeat(oldPosition.positionMs)
            seeking = true
            record("seeking", oldPosition.positionMs)
        }
    }

    init {
        for (tracker in listOf(WatchTimeTracker(session), SeekTracker(session), PlaybackTimeReporter(session))) {
            session.addListener(tracker::handle)
        }
        player.addListener(listener)
        record("viewstart")
        if (player.isPlaying) startHeartbeat()
    }

    private fun startHeartbeat() {
        if (beating) return
        beating = true
        heartbeat.run()
    }

    private fun endHeartbeat(position: Long) {
        if (!beating) return
        beating = false
        handler.removeCallbacks(heartbeat)
        record("internalheartbeatend", position)
    }

    private fun record(type: String, position: Long = player.currentPosition) {
        session.dispatch(PlayerEvent(type, PlayerData(position), null))
    }

    fun release() {
        player.removeListener(listener)
        endHeartbeat(player.currentPosition)
        record("viewend")
    }
}

/** Starts monitoring this player with the environment key and the view's customer data. */
fun ExoPlayer.monitorWithMuxData(context: Context, envKey: String, customerData: CustomerData): MuxStatsSdkMedia3<ExoPlayer> =
    MuxStatsSdkMedia3(context, envKey, this, customerData)
