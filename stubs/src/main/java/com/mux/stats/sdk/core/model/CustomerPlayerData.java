/*
 * Stand-in for Mux Data (com.mux.stats.sdk), which is not served here: only what the app's player
 * (PlayerSessionManager) calls. The customer data describes the monitored view.
 */
package com.mux.stats.sdk.core.model;

/** The player: the viewer's id, the player's name and version. */
public class CustomerPlayerData {

    private String viewerUserId;

    public void setViewerUserId(String viewerUserId) {
        this.viewerUserId = viewerUserId;
    }

    private String playerName;

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    private String playerVersion;

    public void setPlayerVersion(String playerVersion) {
        this.playerVersion = playerVersion;
    }

}
