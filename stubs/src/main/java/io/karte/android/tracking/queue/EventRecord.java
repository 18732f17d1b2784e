/*
 * Stand-in for KARTE's queued event record (the KARTE SDK isn't served here): one event waiting in the queue,
 * with when it was queued and how often sending it failed.
 */
package io.karte.android.tracking.queue;

import io.karte.android.tracking.TrackingEvent;

public final class EventRecord {
    private final TrackingEvent event;
    private final long createdAt;
    private int retryCount;

    public EventRecord(TrackingEvent event, long createdAt) {
        this.event = event;
        this.createdAt = createdAt;
    }

    public TrackingEvent getEvent() {
        return event;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getRetryCount() {
        return retryCount;
    }

    int incrementRetryCount() {
        return ++retryCount;
    }
}
