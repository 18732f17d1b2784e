/*
 * Builds a real DefaultScheduler through its factories, with an in-memory event store, a backend
 * registered as "cct", a same-thread executor and a constant clock. Scheduling to that backend
 * must store the decorated event and leave one pending upload job carrying the backend name.
 * Scheduling to an unknown backend must pass an IllegalArgumentException to the callback and store
 * nothing.
 */
package app.transport.scheduling

import android.app.job.JobScheduler
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.android.datatransport.Encoding
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.EncodedPayload
import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.backends.BackendRegistry
import com.google.android.datatransport.runtime.backends.BackendRequest
import com.google.android.datatransport.runtime.backends.BackendResponse
import com.google.android.datatransport.runtime.backends.TransportBackend
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.datatransport.runtime.time.Clock
import java.util.concurrent.Executor
import javax.inject.Provider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DefaultSchedulerTest {

    private val app: Context = ApplicationProvider.getApplicationContext()

    /** Keeps persisted events in memory. */
    private class MemoryEventStore : EventStore {
        // Ids are given in order from 1, based on the list size at each persist.
        val persisted = mutableListOf<PersistedEvent>()
        override fun persist(context: TransportContext, event: EventInternal): PersistedEvent =
            PersistedEvent.create(persisted.size + 1L, context, event).also { persisted += it }
        override fun recordFailure(events: Iterable<PersistedEvent>) {}
        override fun recordSuccess(events: Iterable<PersistedEvent>) {}
        override fun getNextCallTime(context: TransportContext): Long = 0
        override fun recordNextCallTime(context: TransportContext, timestampMs: Long) {}
        // Reports pending events for any context once something is stored; the context argument is
        // not checked.
        override fun hasPendingEventsFor(context: TransportContext): Boolean = persisted.isNotEmpty()
        // Ignores the context and returns every event stored so far.
        override fun loadBatch(context: TransportContext): Iterable<PersistedEvent> = persisted
        override fun loadActiveContexts(): Iterable<TransportContext> = persisted.map { it.transportContext }
        override fun cleanUp(): Int = 0
        override fun close() {}
    }

    private val backend = object : TransportBackend {
        override fun decorate(event: EventInternal): EventInternal =
            event.toBuilder().addMetadata("decorated", "yes").build()
        // send always returns a fatal error; these tests only check what happens before any
        // upload.
        override fun send(request: BackendRequest): BackendResponse = BackendResponse.fatalError()
    }

    private val guard = object : SynchronizationGuard {
        // Runs each critical section at once on the caller's thread, with no locking.
        override fun <T> runCriticalSection(section: SynchronizationGuard.CriticalSection<T>): T = section.execute()
    }

    private fun <T> provider(value: T) = Provider { value }

    private fun scheduler(store: EventStore): DefaultScheduler {
        // A constant clock gives every time-based step the same current time of 1000 ms.
        val clock = Clock { 1_000L }
        val config = SchedulerConfigFactory.create(provider(clock))
        val work = WorkSchedulerFactory.create(provider(app), provider(store), config, provider(clock))
        // Only the name "cct" resolves to a backend. Every other name yields null, which the
        // second test relies on.
        val backends = BackendRegistry { name -> if (name == "cct") backend else null }
        return DefaultSchedulerFactory.create(
            provider(Executor { it.run() }), provider(backends), work, provider(store), provider(guard)
        ).get()
    }

    private fun context(backendName: String) =
        TransportContext.builder().setBackendName(backendName).setPriority(Priority.DEFAULT).build()

    private val event = EventInternal.builder()
        .setTransportName("log")
        .setEventMillis(1)
        .setUptimeMillis(2)
        .setEncodedPayload(EncodedPayload(Encoding.of("proto"), byteArrayOf(1, 2)))
        .build()

    @Test
    fun persistsTheDecoratedEventAndSchedulesAnUploadJob() {
        val store = MemoryEventStore()
        // Starts non-null so that the assertNull below fails unless the callback ran and passed
        // null.
        var result: Exception? = IllegalStateException("not called")

        scheduler(store).schedule(context("cct"), event) { result = it }

        assertNull(result)
        // The stored event carries the metadata added by decorate, so decoration happens before
        // the event is persisted.
        assertEquals("yes", store.persisted.single().event.get("decorated"))
        val jobs = app.getSystemService(JobScheduler::class.java).allPendingJobs
        // single() also asserts that exactly one job is pending, and its extras name the backend
        // it will upload to.
        assertEquals("cct", jobs.single().extras.getString("backendName"))
    }

    @Test
    fun anUnknownBackendGoesToTheCallbackAndNothingIsStored() {
        val store = MemoryEventStore()
        var result: Exception? = null

        scheduler(store).schedule(context("nowhere"), event) { result = it }

        // The failure arrives through the callback, not as a thrown exception, and the store stays
        // empty.
        assertTrue(result is IllegalArgumentException)
        assertTrue(store.persisted.isEmpty())
    }
}
