/*
 * Callback that receives the tracking-enabled state as a boolean.
 */
package io.karte.android.tracking;

public interface TrackingEnabledListener {
    void onEnabledChanged(boolean enabled);
}
