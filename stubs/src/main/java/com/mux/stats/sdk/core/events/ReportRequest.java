/*
 * Stand-in for Mux Data core (com.mux.stats.sdk.core), which is not served here: only what the
 * app's playback trackers (app.playback) use. The session records every message handed to it.
 */
package com.mux.stats.sdk.core.events;

import com.mux.stats.sdk.core.model.PlaybackStats;
import com.mux.stats.sdk.core.model.PlayerData;

/** Asks the session to send a report of the view's data with the player's data. */
public class ReportRequest {

    private final PlaybackStats eventData;
    private boolean flag;
    private PlayerData playerData;

    public ReportRequest(PlaybackStats eventData) {
        this.eventData = eventData;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setPlayerData(PlayerData playerData) {
        this.playerData = playerData;
    }

    public PlaybackStats getEventData() {
        return eventData;
    }

    public boolean getFlag() {
        return flag;
    }

    public PlayerData getPlayerData() {
        return playerData;
    }
}
