package jp.co.fendevo.webapi.v4.features

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import com.google.android.material.bottomnavigation.BottomNavigationView
import jp.co.fendevo.webapi.v4.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer

/**
 * The app starts on Home with its menus and the stand-in's episodes, each tab of the bottom bar opens its screen, and
 * the Programs and Series tabs list the stand-in's programs and series.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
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
    fun theAppStartsOnHomeWithItsMenus() {
        ActivityScenario.launch(TopListActivity::class.java).use { scenario ->
            settle()
            scenario.onActivity { activity ->
                assertEquals(R.id.homeFragment, activity.navController.currentDestination?.id)
                val shown = texts(activity.window.decorView)
                assertTrue(shown.toString(), shown.containsAll(listOf("Top", "Live", "News", "Latest", "Weather: cold wave", "Morning News")))
            }
        }
    }

    @Test
    fun eachTabOpensItsScreen() {
        ActivityScenario.launch(TopListActivity::class.java).use { scenario ->
            settle()
            for (tab in listOf(R.id.programsFragment, R.id.serialFragment, R.id.myPageFragment, R.id.otherFragment, R.id.homeFragment)) {
                scenario.onActivity { it.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = tab }
                settle()
                scenario.onActivity { assertEquals(tab, it.navController.currentDestination?.id) }
            }
        }
    }

    /** The visible text after the bottom bar's [tab] is selected, on a tall screen. */
    private fun textsOfTab(tab: Int): List<String> {
        ActivityScenario.launch(TopListActivity::class.java).use { scenario ->
            settle()
            scenario.onActivity { it.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = tab }
            settle()
            var shown = emptyList<String>()
            scenario.onActivity { shown = texts(it.window.decorView) }
            return shown
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun theProgramsTabShowsGroupsAndPrograms() {
        val shown = textsOfTab(R.id.programsFragment)
        assertTrue(shown.toString(), shown.containsAll(listOf("News", "Morning News")))
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun theSeriesTabListsTheSeries() {
        val shown = textsOfTab(R.id.serialFragment)
        assertTrue(shown.toString(), shown.contains("City Stories"))
    }
}
