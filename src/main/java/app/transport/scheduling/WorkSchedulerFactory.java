/*
 * Dependency-injection factory for WorkScheduler that holds providers for the Android Context,
 * event store, scheduler config and clock. Each get() resolves all four and passes them through
 * newInstance to WorkSchedulerModule.workScheduler. A null result from the module is rejected with
 * a NullPointerException.
 */
package app.transport.scheduling;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.time.Clock;

public final class WorkSchedulerFactory implements Factory {

    /**
     * Raw Providers; their types are checked only by the casts in get().
     */
    private final Provider contextProvider;
    private final Provider eventStoreProvider;
    private final Provider configProvider;
    private final Provider clockProvider;

    public WorkSchedulerFactory(
            Provider contextProvider,
            Provider eventStoreProvider,
            Provider configProvider,
            Provider clockProvider) {

        this.contextProvider = contextProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.configProvider = configProvider;
        this.clockProvider = clockProvider;
    }

    @Override
    public WorkScheduler get() {
        // Providers are resolved in argument order on every call; a provider of the wrong type
        // fails here with ClassCastException.
        return newInstance(
                (Context) contextProvider.get(),
                (EventStore) eventStoreProvider.get(),
                (SchedulerConfig) configProvider.get(),
                (Clock) clockProvider.get());
    }

    public static  WorkScheduler newInstance(
            Context context,
            EventStore eventStore,
            SchedulerConfig config,
            Clock clock) {
        // checkNotNull ensures callers never receive a null WorkScheduler.
        return (WorkScheduler) Preconditions.checkNotNull(WorkSchedulerModule.workScheduler(context, eventStore, config, clock));
    }

    /**
     * Static equivalent of the constructor, with the same provider order.
     */
    public static WorkSchedulerFactory create(Provider contextProvider,
                                              Provider eventStoreProvider,
                                              Provider configProvider,
                                              Provider clockProvider) {
        return new WorkSchedulerFactory(contextProvider, eventStoreProvider, configProvider, clockProvider);
    }
}
