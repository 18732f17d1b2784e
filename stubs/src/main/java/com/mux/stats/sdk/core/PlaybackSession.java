/*
 * Stand-in for Mux Data core (com.mux.stats.sdk.core), which is not served here: only what the
 * app's playback trackers (app.playback) use. The session records every message handed to it.
 */
package com.mux.stats.sdk.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The view a tracker reports to; it keeps the messages dispatched to it, in order. */
public class PlaybackSession {

    private final List<Object> events = new ArrayList<>();

    public synchronized void dispatch(Object event) {
        events.add(event);
    }

    public synchronized List<Object> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }
}
