/*
 * Stand-in for Mux Data core (com.mux.stats.sdk.core), which is not served here: only what the
 * app's playback trackers (app.playback) use. The session records every message handed to it.
 */
package com.mux.stats.sdk.core.model;

/** View statistics; a field left unset stays null. */
public class PlaybackStats {

    private Long currentTime;
    private Integer seekCount;
    private Long totalSeekTime;
    private Long maxSeekTime;
    private Long watchTime;

    public Long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public Integer getSeekCount() {
        return seekCount;
    }

    public void setSeekCount(int seekCount) {
        this.seekCount = seekCount;
    }

    public Long getTotalSeekTime() {
        return totalSeekTime;
    }

    public void setTotalSeekTime(long totalSeekTime) {
        this.totalSeekTime = totalSeekTime;
    }

    public Long getMaxSeekTime() {
        return maxSeekTime;
    }

    public void setMaxSeekTime(long maxSeekTime) {
        this.maxSeekTime = maxSeekTime;
    }

    public Long getWatchTime() {
        return watchTime;
    }

    public void setWatchTime(Long watchTime) {
        this.watchTime = watchTime;
    }
}
