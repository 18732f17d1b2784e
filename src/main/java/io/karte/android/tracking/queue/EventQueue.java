/*
 * Contract for a named queue that accepts tracking events and exposes its dispatch configuration.
 */
package io.karte.android.tracking.queue;

import io.karte.android.tracking.TrackingConfig;
import io.karte.android.tracking.TrackingEvent;

public interface EventQueue {
  boolean enqueue(TrackingEvent event);

  TrackingConfig getDispatchConfig();

  String getName();
}
