/*
 * Feeds sequences of player events into the playback trackers and reads back the stats each one
 * posts to a PlaybackSession. Watch time sums playhead steps between heartbeats. Seeks are
 * measured per run of seeking events. Playback time comes from an injected clock.
 * HeartbeatInterval clamps its interval by duration.
 */
package app.playback

import com.mux.stats.sdk.core.PlaybackSession
import com.mux.stats.sdk.core.StatsMessage
import com.mux.stats.sdk.core.events.PlayerEvent
import com.mux.stats.sdk.core.events.ReportRequest
import com.mux.stats.sdk.core.model.PlaybackStats
import com.mux.stats.sdk.core.model.PlayerData
import com.mux.stats.sdk.core.util.MediaClock
import org.junit.Assert.assertEquals
import org.junit.Test

class PlaybackTrackersTest {

    /**
     * Only the event type and playhead matter to these trackers, so every event gets empty stats.
     */
    private fun event(type: String, playhead: Long) = PlayerEvent(type, PlayerData(playhead), PlaybackStats())

    private fun PlaybackSession.stats() = events.filterIsInstance<StatsMessage>().map { it.stats }

    @Test
    fun watchTimeAddsThePlayheadDistanceBetweenHeartbeats() {
        val session = PlaybackSession()
        val tracker = WatchTimeTracker(session)

        listOf(
            event("internalheartbeat", 1000), event("internalheartbeat", 4000),
            event("internalheartbeatend", 5000),
            // after an end, the next heartbeat opens a new interval instead of bridging the gap
            event("internalheartbeat", 9000), event("internalheartbeat", 9500),
        ).forEach(tracker::handle)

        // The totals read 3000 after the playhead reaches 4000, 4000 after the end at 5000, and
        // 4500 after 9500. The gap from 5000 to 9000 adds nothing because 9000 opens a new
        // interval.
        assertEquals(listOf(0L, 3000L, 4000L, 4500L), session.stats().map { it.watchTime })
    }

    @Test
    fun seeksAreCountedFromTheLastSeekingToSeeked() {
        val session = PlaybackSession()
        val tracker = SeekTracker(session)

        listOf(
            event("seeking", 30000), event("seeking", 40000), event("seeked", 100000),
            event("seeking", 90000), event("seeked", 60000),
            // a seeked with no seeking before it is not counted
            event("seeked", 5000),
        ).forEach(tracker::handle)

        // one report at the start of each run of seeking events, with the player's data of its first event
        val reports = session.events.filterIsInstance<ReportRequest>()
        // Runs of seeking start at 30000 and at 90000, so there are two reports. The stray seeked
        // at 5000 adds none.
        assertEquals(listOf(30000L, 90000L), reports.map { it.playerData.playheadTime })
        assertEquals(listOf(false, false), reports.map { it.flag })
        val last = session.stats().last()
        // Only the seeked events that have a seeking before them are counted.
        assertEquals(2, last.seekCount)
        assertEquals(30000L, last.totalSeekTime)
        assertEquals(60000L, last.maxSeekTime)
        assertEquals(2, session.stats().size)
    }

    @Test
    fun playbackTimeIsReportedForEveryEventButHeartbeats() {
        val session = PlaybackSession()
        val reporter = PlaybackTimeReporter(session)
        reporter.setClock(object : MediaClock() {
            override fun now() = 1234L
        })

        listOf(event("play", 0), event("internalheartbeat", 10), event("pause", 20)).forEach(reporter::handle)

        // The heartbeat posts nothing, so three events give two posts, each carrying the fixed
        // clock's 1234.
        assertEquals(listOf(1234L, 1234L), session.stats().map { it.currentTime })
    }

    @Test
    fun heartbeatIntervalsAreClamped() {
        // Short durations are raised to 10000 ms, long ones cut to 60000 ms, and 20000 passes
        // unchanged. intervalSeconds is asserted on its own values, not as intervalMillis / 1000.
        assertEquals(10000, HeartbeatInterval.forDuration(5000).intervalMillis)
        assertEquals(20000, HeartbeatInterval.forDuration(20000).intervalMillis)
        assertEquals(600, HeartbeatInterval.forDuration(20000).intervalSeconds)
        assertEquals(60000, HeartbeatInterval.forDuration(90000).intervalMillis)
        assertEquals(1000, HeartbeatInterval.forDuration(90000).intervalSeconds)
        assertEquals(300, HeartbeatInterval.forDuration(5999).intervalSeconds)
    }
}
