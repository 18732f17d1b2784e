/*
 * Schedules transport events off the caller's thread. schedule only queues work on the executor;
 * later the backend named by the transport context is looked up and decorates the event, and the
 * event is stored and delivery work is scheduled inside the synchronization guard. The callback
 * receives null on success, or the exception when the lookup or a later step fails.
 */
package app.transport.scheduling;

import com.google.android.datatransport.TransportScheduleCallback;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.TransportRuntime;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.TransportBackend;

import com.google.android.datatransport.runtime.scheduling.Scheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class DefaultScheduler implements Scheduler {

    /**
     * Logs under TransportRuntime's class name rather than this class's.
     */
    private static final Logger LOGGER = Logger.getLogger(TransportRuntime.class.getName());
    private final BackendRegistry backends;
    private final WorkScheduler workScheduler;
    private final Executor executor;
    private final EventStore eventStore;
    private final SynchronizationGuard guard;

    public DefaultScheduler(
            Executor executor,
            BackendRegistry backends,
            WorkScheduler workScheduler,
            EventStore eventStore,
            SynchronizationGuard guard) {
        this.executor = executor;
        this.backends = backends;
        this.workScheduler = workScheduler;
        this.eventStore = eventStore;
        this.guard = guard;
    }

    @Override
    public void schedule(
            TransportContext transportContext,
            EventInternal eventInternal,
            TransportScheduleCallback transportCallback) {
        // Returns at once; all lookup, storage and exception handling happen on the executor's
        // thread.
        executor.execute(
                () -> scheduleEvent(transportContext, transportCallback, eventInternal)
        );
    }

    private void scheduleEvent(
            TransportContext transportContext,
            TransportScheduleCallback transportCallback,
            EventInternal eventInternal) {
        try {
            TransportBackend backend = backends.get(transportContext.getBackendName());
            // An unknown backend name is reported to the callback as an IllegalArgumentException,
            // and nothing is stored or scheduled.
            if (backend == null) {
                String errorMessage =
                        String.format(
                                "Transport backend '%s' is not registered", transportContext.getBackendName());
                LOGGER.warning(errorMessage);
                transportCallback.onSchedule(new IllegalArgumentException(errorMessage));
                return;
            }
            // Storage receives the backend-decorated event, not the one passed in.
            EventInternal signals = backend.decorate(eventInternal);

            // Persisting and scheduling run together under the guard, and the success callback
            // fires only after that section completes.
            guard.runCriticalSection(
                    () -> persistAndSchedule(transportContext, signals));
            transportCallback.onSchedule(null);

        } catch (Exception e) {
            // Any failure in lookup, decoration, storage or scheduling lands here and is passed on
            // to the callback.
            LOGGER.warning("Error scheduling event " + e.getMessage());
            transportCallback.onSchedule(e);
        }
    }

    /**
     * Returns null only because the guard's critical section must yield a value; the event is
     * stored before work is scheduled for its context.
     */
    private Object persistAndSchedule(TransportContext context, EventInternal signals) {
        eventStore.persist(context, signals);
        workScheduler.schedule(context, 1);
        return null;
    }

}
