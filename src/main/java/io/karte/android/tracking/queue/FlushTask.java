/*
 * Runnable that calls Dispatcher.flush with a null argument each time it runs, and it keeps no
 * state of its own.
 */
package io.karte.android.tracking.queue;

import io.karte.android.tracking.TrackingEnabledListener;

public final class FlushTask implements Runnable {
    @Override
    public final void run() {
        Dispatcher.flush(null);
    }

    // listenerは保持されず、nullが渡される
    public FlushTask(TrackingEnabledListener listener) {
    }
}
