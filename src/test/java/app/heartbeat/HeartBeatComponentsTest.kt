/*
 * Checks the heartbeat wiring against the Firebase components library. A runtime built with
 * HeartBeatComponents exposes exactly one HeartBeatConsumer. HeartBeatResultImpl matches the
 * library's own result in equals and hashCode. The running FirebaseApp has picked the consumer up.
 */
package app.heartbeat

import com.google.firebase.FirebaseApp
import com.google.firebase.components.ComponentRuntime
import com.google.firebase.heartbeatinfo.HeartBeatConsumer
import com.google.firebase.heartbeatinfo.HeartBeatResult
import java.util.concurrent.Executor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HeartBeatComponentsTest {

    @Test
    fun theConsumerJoinsTheSetTheHeartBeatControllerReads() {
        // A same-thread executor keeps the runtime's work synchronous inside the test.
        val runtime = ComponentRuntime.builder(Executor { it.run() })
            .addComponent(HeartBeatComponents.create())
            .build()

        assertEquals(1, runtime.setOf(HeartBeatConsumer::class.java).size)
    }

    @Test
    fun aResultEqualsTheLibrarysResultOfTheSameValues() {
        val dates = listOf("2024-01-01", "2024-01-02")
        val result = HeartBeatResultImpl("agent/1", dates)

        // Equality and hashCode are both checked against the library's result built from the same
        // values, so the two types can be mixed in sets and maps.
        assertEquals(HeartBeatResult.create("agent/1", dates), result)
        assertEquals(HeartBeatResult.create("agent/1", dates).hashCode(), result.hashCode())
        // Changing only the user agent must break equality, so that field takes part in the
        // comparison.
        assertNotEquals(HeartBeatResult.create("agent/2", dates), result)
    }

    @Test
    fun theRunningFirebaseAppHasTheConsumer() {
        // AndroidApplication initialises FirebaseApp with the registrars the manifest names (read here off its runtime).
        val field = FirebaseApp::class.java.getDeclaredField("componentRuntime").apply { isAccessible = true }
        val consumers = (field.get(FirebaseApp.getInstance()) as ComponentRuntime).setOf(HeartBeatConsumer::class.java)
        // The field is private and is read by reflection. The class-name prefix also matches
        // nested or anonymous classes declared inside HeartBeatComponents.
        assertTrue(consumers.any { it.javaClass.name.startsWith("app.heartbeat.HeartBeatComponents") })
    }
}
