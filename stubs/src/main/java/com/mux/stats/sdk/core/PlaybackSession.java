/*
 * Stand-in for Mux Data core (com.mux.stats.sdk.core), which is not served here: only what the
 * app's playback trackers (app.playback) use. The session records every message handed to it and
 * hands each player event on to the trackers listening to it.
 */
package com.mux.stats.sdk.core;

import com.mux.stats.sdk.core.events.PlayerEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/** The view a tracker reports to; it keeps the messages dispatched to it, in order. */
public class PlaybackSession {

    private final List<Object> events = new ArrayList<>();
    private final List<Consumer<PlayerEvent>> listeners = new ArrayList<>();

    /** A tracker that is handed every player event dispatched from now on. */
    public synchronized void addListener(Consumer<PlayerEvent> listener) {
        listeners.add(listener);
    }

    public synchronized void dispatch(Object event) {
        events.add(event);
        if (event instanceof PlayerEvent) {
            for (Consumer<PlayerEvent> listener : new ArrayList<>(listeners)) listener.accept((PlayerEvent) event);
        }
    }

    public synchronized List<Object> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }
}
