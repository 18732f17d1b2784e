/*
 * Runnable that passes one stored event to one stored Dispatcher through the static
 * Dispatcher.dispatch when it runs. Both fields are public and are set only in the constructor.
 */
package io.karte.android.tracking.queue;

import io.karte.android.tracking.TrackingEnabledListener;

public final class DispatchTask implements Runnable {
    public final Dispatcher dispatcher;
    public final EventRecord event;

    @Override
    public final void run() {
        Dispatcher.dispatch(this.dispatcher, this.event, null);
    }

    // listenerは保持されず、配送時にはnullが渡される
    public DispatchTask(Dispatcher dispatcher, EventRecord event, TrackingEnabledListener listener) {
        this.dispatcher = dispatcher;
        this.event = event;
    }
}
