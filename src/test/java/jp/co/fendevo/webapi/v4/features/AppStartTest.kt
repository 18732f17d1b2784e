package jp.co.fendevo.webapi.v4.features

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.features.detail.EpisodeDetailsFragment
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
import java.time.Duration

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

    /** A finger's tap at the middle of [view], dispatched to its window. */
    private fun tap(view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val time = SystemClock.uptimeMillis()
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun tappingACarouselCardOpensThePlayer() {
        ActivityScenario.launch(TopListActivity::class.java).use { scenario ->
            settle()
            // The app's tap guard drops taps within 3 s of the last one, counted from the clock's start
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            scenario.onActivity { tap(it.findViewById<View>(R.id.viewPager).findViewById(R.id.episode_container)) }
            settle()
            scenario.onActivity {
                assertTrue(it.supportFragmentManager.findFragmentById(R.id.player_container) is EpisodeDetailsFragment)
            }
        }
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

    /** The row of Home's list that shows [text]. */
    private fun rowOf(root: View, text: String): View? {
        fun find(v: View): View? = when {
            v is TextView && v.isShown && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var row = find(root)
        while (row != null && row.parent !is RecyclerView) row = row.parent as? View
        return row
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun theFeaturesPageOpensSpecialsAndEvents() {
        ActivityScenario.launch(TopListActivity::class.java).use { scenario ->
            settle()
            scenario.onActivity { it.findViewById<TabLayout>(R.id.tabs).getTabAt(3)!!.select() }
            settle()
            // special keys open the special's page, the rich one listing its episodes; an event key the event's page
            for ((title, page, shows) in listOf(
                Triple("Election Special", R.id.specialDetailFragment, "Election Special"),
                Triple("Winter Festival", R.id.richFocusDetailsFragment, "Lantern festival"),
                Triple("Tech Expo", R.id.eventDetailFragment, "Tech Expo: robots"),
            )) {
                scenario.onActivity { rowOf(it.findViewById(R.id.viewPager), title)!!.performClick() }
                settle()
                scenario.onActivity {
                    assertEquals(title, page, it.navController.currentDestination?.id)
                    assertTrue(title, texts(it.window.decorView).contains(shows))
                    it.onBackPressedDispatcher.onBackPressed()
                }
                settle()
            }
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun homePagesVisitedInOrderShowTheirRowsAndNewsLinksToACategory() {
        ActivityScenario.launch(TopListActivity::class.java).use { scenario ->
            settle()
            for ((page, row) in listOf("Latest", "All live programs", "Politics", "Election Special", "Aoki Hana", "Behind the election night").withIndex()) {
                scenario.onActivity { it.findViewById<TabLayout>(R.id.tabs).getTabAt(page)!!.select() }
                settle()
                scenario.onActivity { assertTrue(row, texts(it.window.decorView).contains(row)) }
            }
            scenario.onActivity { it.findViewById<TabLayout>(R.id.tabs).getTabAt(2)!!.select() }
            settle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            scenario.onActivity { tap(it.findViewById<View>(R.id.viewPager).findViewById(R.id.tv_go_all)) }
            settle()
            scenario.onActivity { assertEquals(R.id.newsDetailFragment, it.navController.currentDestination?.id) }
        }
    }
}
