/*
 * Runnable that calls Dispatcher.cleanup with a null argument each time it runs, and it keeps no
 * state of its own.
 */
package io.karte.android.tracking.queue;

import io.karte.android.tracking.TrackingEnabledListener;

public final class CleanupTask implements Runnable {
    @Override
    public final void run() {
        Dispatcher.cleanup(null);
    }

    // listenerは保持されず、nullが渡される
    public CleanupTask(TrackingEnabledListener listener) {
    }
}
