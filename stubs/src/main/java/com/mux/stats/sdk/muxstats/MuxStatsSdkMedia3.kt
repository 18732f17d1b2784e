/*
 * Stand-in for Mux Data's media3 monitor (com.mux.stats.sdk.muxstats), which is not served here: only what the
 * app's player (PlayerSessionManager) calls. It records the monitored player's events in a PlaybackSession.
 */
package com.mux.stats.sdk.muxstats

import android.content.Context
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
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
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            record(if (isPlaying) "play" else "pause")
        }
    }

    init {
        player.addListener(listener)
        record("viewstart")
    }

    private fun record(type: String) {
        session.dispatch(PlayerEvent(type, PlayerData(player.currentPosition), null))
    }

    fun release() {
        player.removeListener(listener)
        record("viewend")
    }
}

/** Starts monitoring this player with the environment key and the view's customer data. */
fun ExoPlayer.monitorWithMuxData(context: Context, envKey: String, customerData: CustomerData): MuxStatsSdkMedia3<ExoPlayer> =
    MuxStatsSdkMedia3(context, envKey, this, customerData)
