package jp.co.fendevo.webapi.v4.features

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import java.time.Duration
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.ui.AppStatus
import app.ui.items.PremiumPageItem
import com.mikepenz.fastadapter.FastAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.interactor.AccountByTokenUseCase
import jp.co.fendevo.webapi.v4.core.interactor.CredentialsParam
import jp.co.fendevo.webapi.v4.core.repo.AccountRepository
import jp.co.fendevo.webapi.v4.core.repo.CarrierRepository
import kotlinx.coroutines.runBlocking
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
 * the Programs and Series tabs list the stand-in's programs and series; a program, a series and a caster open.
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

    /** The visible text of the app started with the deep link [link], on a tall screen. */
    private fun textsOfLink(link: String, check: (TopListActivity, List<String>) -> Unit) {
        val intent = Intent(ApplicationProvider.getApplicationContext(), TopListActivity::class.java)
            .setAction(Intent.ACTION_VIEW).setData(Uri.parse(link))
        ActivityScenario.launch<TopListActivity>(intent).use { scenario ->
            settle()
            scenario.onActivity { check(it, texts(it.window.decorView)) }
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun aProgramOpensWithItsEpisodes() = textsOfLink("bod-app://open?program_id=101") { activity, shown ->
        assertEquals(R.id.programDetailFragment, activity.navController.currentDestination?.id)
        assertTrue(shown.toString(), shown.containsAll(listOf("The day's news every morning", "Weather: cold wave", "Morning headlines: budget vote")))
    }

    // Program 2 is the premium program: its page leads to the premium list with the premium events and banners.
    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun theProgramTwoPageLeadsToThePremiumList() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), TopListActivity::class.java)
            .setAction(Intent.ACTION_VIEW).setData(Uri.parse("bod-app://open?program_id=2"))
        ActivityScenario.launch<TopListActivity>(intent).use { scenario ->
            settle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            scenario.onActivity { activity ->
                val list = activity.findViewById<RecyclerView>(R.id.recycler)
                val adapter = list.adapter as FastAdapter<*>
                (0 until list.childCount).map { list.getChildAt(it) }
                    .first { adapter.getItem(list.getChildAdapterPosition(it)) is PremiumPageItem }.performClick()
            }
            settle()
            scenario.onActivity { activity ->
                assertEquals(R.id.premiumListFragment, activity.navController.currentDestination?.id)
                val shown = texts(activity.window.decorView)
                assertTrue(shown.toString(), shown.containsAll(listOf("Programs for premium members", "Live talk", "Winter talk")))
            }
        }
    }

    // The link's id is text; the series screen reads it as a number.
    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun theSerializeLinkOpensThatSeries() = textsOfLink("bod-app://open?serialize_id=301") { activity, shown ->
        assertEquals(R.id.serialDetailFragment, activity.navController.currentDestination?.id)
        assertTrue(shown.toString(), shown.containsAll(listOf("Life in the city", "Lantern festival")))
    }

    // The caster row's follow control (pinned id) follows through the stand-in and shows the new state.
    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun aCasterOpensAndIsFollowed() {
        val repository = AccountRepository.AuthRepositoryImpl(AppStatus(ApplicationProvider.getApplicationContext()), CarrierRepository())
        runBlocking { AccountByTokenUseCase(repository).run(CredentialsParam("user1", "pass1")) }
        ActivityScenario.launch(TopListActivity::class.java).use { scenario ->
            settle()
            scenario.onActivity { it.navController.navigate(R.id.casterDetailFragment, bundleOf("CASTER_ID_DATA" to 201)) }
            settle()
            // The list takes a tap only 1.5 s after the last one (the clock here starts at 0).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            scenario.onActivity { activity ->
                val shown = texts(activity.window.decorView)
                assertTrue(shown.toString(), shown.containsAll(listOf("Aoki Hana", "Follow", "Morning News", "Chip makers report")))
                activity.findViewById<View>(2131362238).performClick()
            }
            settle()
            scenario.onActivity { assertEquals("Following", it.findViewById<TextView>(R.id.btnFollowText).text.toString()) }
        }
    }
}
