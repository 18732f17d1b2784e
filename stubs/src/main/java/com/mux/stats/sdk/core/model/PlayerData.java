/*
 * Stand-in for Mux Data core (com.mux.stats.sdk.core), which is not served here: only what the
 * app's playback trackers (app.playback) use. The session records every message handed to it.
 */
package com.mux.stats.sdk.core.model;

/** The player's state at an event: its playhead position in milliseconds. */
public class PlayerData {

    private final Long playheadTime;

    public PlayerData(Long playheadTime) {
        this.playheadTime = playheadTime;
    }

    public Long getPlayheadTime() {
        return playheadTime;
    }
}
