/*
 * Stand-in for Mux Data core (com.mux.stats.sdk.core), which is not served here: only what the
 * app's playback trackers (app.playback) use. The session records every message handed to it.
 */
package com.mux.stats.sdk.core.events;

import com.mux.stats.sdk.core.model.PlaybackStats;
import com.mux.stats.sdk.core.model.PlayerData;

/** One player event: its type ("seeking", "internalheartbeat", ...), the player's data and the view's. */
public class PlayerEvent {

    private final String type;
    private final PlayerData playerData;
    private final PlaybackStats eventData;

    public PlayerEvent(String type, PlayerData playerData, PlaybackStats eventData) {
        this.type = type;
        this.playerData = playerData;
        this.eventData = eventData;
    }

    public String getType() {
        return type;
    }

    public PlayerData getPlayerData() {
        return playerData;
    }

    public PlaybackStats getEventData() {
        return eventData;
    }
}
