/*
 * Dependency-injection factory for DefaultScheduler that keeps raw providers for the executor,
 * backend registry, work scheduler, event store and guard. Each get() resolves all five and builds
 * a new scheduler through newInstance. create is a static form of the constructor.
 */
package app.transport.scheduling;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.backends.BackendRegistry;

public final class DefaultSchedulerFactory implements Factory {

    /**
     * Raw Providers: their types are enforced only by the casts in get().
     */
    private final Provider executorProvider;
    private final Provider backendsProvider;
    private final Provider workSchedulerProvider;
    private final Provider eventStoreProvider;
    private final Provider guardProvider;

    public DefaultSchedulerFactory
            (Provider executorProvider,
             Provider backendsProvider,
             Provider workSchedulerProvider,
             Provider eventStoreProvider,
             Provider guardProvider) {

        this.executorProvider = executorProvider;
        this.backendsProvider = backendsProvider;
        this.workSchedulerProvider = workSchedulerProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.guardProvider = guardProvider;
    }

    @Override
    public DefaultScheduler get() {
        // Each provider is asked in constructor order; a provider returning the wrong type throws
        // ClassCastException here, before any scheduler is built.
        return newInstance(
                (Executor) executorProvider.get(),
                (BackendRegistry) backendsProvider.get(),
                (WorkScheduler) workSchedulerProvider.get(),
                (EventStore) eventStoreProvider.get(), (SynchronizationGuard) guardProvider.get());
    }

    /**
     * Static equivalent of the constructor, taking the providers in the same order.
     */
    public static DefaultSchedulerFactory create
     (Provider executorProvider,
      Provider backendsProvider,
      Provider workSchedulerProvider,
      Provider eventStoreProvider,
      Provider guardProvider) {
        return new DefaultSchedulerFactory(executorProvider,
                backendsProvider,
                workSchedulerProvider,
                eventStoreProvider,
                guardProvider);
    }

    /**
     * Builds directly from resolved dependencies; the argument order matches DefaultScheduler's
     * constructor, with the executor first.
     */
    public static DefaultScheduler newInstance
            (Executor executor,
             BackendRegistry backendRegistry,
             WorkScheduler workScheduler,
             EventStore eventStore,
             SynchronizationGuard guard) {
        return new DefaultScheduler(executor, backendRegistry, workScheduler, eventStore, guard);
    }
}
