package app.transport.scheduling;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.time.Clock;

/**
 * The scheduler config this package's factories use: the library's default config on the given
 * clock. (The library's own SchedulingConfigModule is package-private.)
 */
public abstract class SchedulerConfigModule {

    static SchedulerConfig config(Clock clock) {
        return SchedulerConfig.getDefault(clock);
    }
}
