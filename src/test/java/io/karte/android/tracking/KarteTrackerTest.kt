package io.karte.android.tracking

import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.karte.android.KarteApp
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class KarteTrackerTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start(0)
        KarteApp.setup(ApplicationProvider.getApplicationContext(), "app_key", TrackingConfig(server.baseUrl() + "karte/track"))
    }

    @After
    fun tearDown() = server.stop()

    private fun recordedEvents(count: Int): JsonArray {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            val events = JsonParser.parseString(URL(server.baseUrl() + "karte/events").readText()).asJsonArray
            if (events.size() >= count || System.currentTimeMillis() > deadline) return events
            Thread.sleep(50)
        }
    }

    @Test
    fun trackedEventReachesTheServerWithItsValuesAndVisitor() {
        KarteTracker.trackEvent("play_video", mapOf("KARTE_EPISODE_ID" to 42))
        val event = recordedEvents(1)[0].asJsonObject
        assertEquals("play_video", event["event_name"].asString)
        assertEquals(42, event["values"].asJsonObject["KARTE_EPISODE_ID"].asInt)
        assertTrue(event["visitor_id"].asString.isNotEmpty())
    }

    @Test
    fun screenIdentifiesTheUserAndViewDefaultsItsTitleToTheName() {
        KarteTracker.trackScreen("user-7", mapOf("user_status" to "app_member"))
        KarteTracker.trackWithValue("episode_detail", null)
        val events = recordedEvents(2).map { it.asJsonObject }
        val identify = events.first { it["event_name"].asString == "identify" }["values"] as JsonObject
        assertEquals("user-7", identify["user_id"].asString)
        assertEquals("app_member", identify["user_status"].asString)
        val view = events.first { it["event_name"].asString == "view" }["values"] as JsonObject
        assertEquals("episode_detail", view["title"].asString)
    }
}
