package jp.co.fendevo.webapi.v4.features.serial

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import com.google.android.material.bottomnavigation.BottomNavigationView
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.features.TopListActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer

/** The Series tab lists the stand-in's series. */
@RunWith(RobolectricTestRunner::class)
class SeriesTabTest {
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start(0)
        System.setProperty("api.base_url", server.baseUrl())
    }

    @After
    fun stopServer() {
        System.clearProperty("api.base_url")
        server.stop()
    }

    private fun settle() = repeat(10) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun theSeriesTabListsTheSeries() {
        ActivityScenario.launch(TopListActivity::class.java).use { scenario ->
            settle()
            scenario.onActivity { it.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.serialFragment }
            settle()
            scenario.onActivity { activity ->
                val shown = texts(activity.window.decorView)
                assertTrue(shown.toString(), shown.contains("City Stories"))
            }
        }
    }
}
