/*
 * Dependency-injection factory that takes a Clock from its provider and builds a SchedulerConfig
 * through SchedulerConfigModule.config.
 */
package app.transport.scheduling;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.time.Clock;

public final class SchedulerConfigFactory implements Factory {

    private final Provider clockProvider;

    public SchedulerConfigFactory(Provider clockProvider) {
        this.clockProvider = clockProvider;
    }

    @Override
    public SchedulerConfig get() {
        // A clock is resolved on every get(), so each call asks the module again.
        return provideSchedulerConfig((Clock) clockProvider.get());
    }

    public static SchedulerConfigFactory create(Provider clockProvider) {
        return new SchedulerConfigFactory(clockProvider);
    }

    public static SchedulerConfig provideSchedulerConfig(Clock clock) {
        // Preconditions.checkNotNull turns a null config from the module into a
        // NullPointerException, so get() never returns null.
        return (SchedulerConfig) Preconditions.checkNotNull(SchedulerConfigModule.config(clock));
    }
}
