/*
 * Stand-in for Mux Data core (com.mux.stats.sdk.core), which is not served here: only what the
 * app's playback trackers (app.playback) use. The session records every message handed to it.
 */
package com.mux.stats.sdk.core;

/** Something that reads the current time off a clock. */
public interface ClockListener {

    long currentTime();
}
