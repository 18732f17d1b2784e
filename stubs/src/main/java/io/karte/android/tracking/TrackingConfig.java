/*
 * Stand-in for KARTE's tracking configuration (the KARTE SDK isn't served here): where events are sent and how
 * often a failed send is retried. The endpoint is a setting (the app's server stand-in in tests and the start).
 */
package io.karte.android.tracking;

public final class TrackingConfig {
    private final String endpoint;
    private final int maxRetryCount;

    public TrackingConfig(String endpoint, int maxRetryCount) {
        this.endpoint = endpoint;
        this.maxRetryCount = maxRetryCount;
    }

    public TrackingConfig(String endpoint) {
        this(endpoint, 3);
    }

    /** The URL events are posted to; null keeps them queued. */
    public String getEndpoint() {
        return endpoint;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }
}
