/*
 * Stand-in for Mux Data core (com.mux.stats.sdk.core), which is not served here: only what the
 * app's playback trackers (app.playback) use. The session records every message handed to it.
 */
package com.mux.stats.sdk.core.util;

/** Wall-clock time in milliseconds since the epoch. */
public class MediaClock {

    public long now() {
        return System.currentTimeMillis();
    }
}
