/*
 * Static wrapper around System.currentTimeMillis, giving epoch milliseconds.
 */
package io.karte.android.tracking.queue;

/**
 * 現在時刻を返す。
 */
public abstract class QueueClock {
    public static final long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
