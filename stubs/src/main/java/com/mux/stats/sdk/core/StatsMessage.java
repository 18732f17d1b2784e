/*
 * Stand-in for Mux Data core (com.mux.stats.sdk.core), which is not served here: only what the
 * app's playback trackers (app.playback) use. The session records every message handed to it.
 */
package com.mux.stats.sdk.core;

import com.mux.stats.sdk.core.model.PlaybackStats;

/** Carries updated view statistics to the session. */
public class StatsMessage {

    private final PlaybackStats stats;

    public StatsMessage(PlaybackStats stats) {
        this.stats = stats;
    }

    public PlaybackStats getStats() {
        return stats;
    }
}
