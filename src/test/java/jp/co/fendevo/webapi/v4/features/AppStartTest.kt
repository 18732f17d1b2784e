/*
 * Drives TopListActivity end to end under Robolectric against the StandInTest server. Each test
 * launches the activity through ActivityScenario, pumps the main looper with settle or polls with
 * waitUntil until the asynchronous loads land, then reads visible text through texts or the
 * navigation destination. Touches go through tap, which sends real MotionEvents to the window so
 * parents, pagers and tap guards react as to a finger. Account use cases log in and seed My List
 * or follows before launch and read the server's state afterwards. Tests that force a server
 * failure restore it in a finally block.
 */
package jp.co.fendevo.webapi.v4.features

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.google.android.material.tabs.TabLayout
import java.net.URL
import java.time.Duration
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import app.ui.AppStatus
import app.ui.items.EpisodeItem2
import app.ui.items.ExpandableEpisodeItem
import app.ui.items.PremiumPageItem
import app.ui.items.SectionItem
import app.ui.items.SortHeaderItem
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mikepenz.fastadapter.FastAdapter
import jp.co.fendevo.webapi.v4.AndroidApplication
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.StandInTest
import jp.co.fendevo.webapi.v4.core.interactor.AccountByKeyUseCase
import jp.co.fendevo.webapi.v4.core.interactor.AccountByRequestUseCase
import jp.co.fendevo.webapi.v4.core.interactor.AccountByTokenUseCase
import jp.co.fendevo.webapi.v4.core.interactor.AccountRemoveUseCase
import jp.co.fendevo.webapi.v4.core.interactor.AccountSettingsUseCase
import jp.co.fendevo.webapi.v4.core.interactor.CredentialsParam
import jp.co.fendevo.webapi.v4.core.interactor.FollowRequest
import jp.co.fendevo.webapi.v4.core.interactor.PostMyListParam
import jp.co.fendevo.webapi.v4.core.repo.AccountRepository
import jp.co.fendevo.webapi.v4.core.repo.CarrierRepository
import jp.co.fendevo.webapi.v4.features.detail.EpisodeDetailsFragment
import jp.co.fendevo.webapi.v4.features.mypage.FollowListFragment
import jp.co.fendevo.webapi.v4.features.mypage.MyListFragment
import jp.co.fendevo.webapi.v4.features.mypage.WatchHistoryFragment
import jp.co.fendevo.webapi.v4.features.search.SearchResultFragment
import jp.co.fendevo.webapi.v4.features.top.EventDetailFragment
import jp.co.fendevo.webapi.v4.features.top.TopFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The app starts on Home with its menus and the stand-in's episodes, each tab of the bottom bar opens its screen, and
 * the Programs and Series tabs list the stand-in's programs and series; a program, a series, a special and a caster
 * open; My Page's lists (logged in as user2) and a sorted search.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest : StandInTest() {

    /**
     * Ten rounds of idling the main looper, each followed by a 50 ms real sleep, about half a
     * second in all, so answers from background threads can post back and be handled; one idle
     * alone would miss replies that arrive later.
     */
    private fun settle() = repeat(10) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }

    /**
     * Depth-first and in child order, so the list keeps on-screen order, which the sorted-search
     * test depends on. A view that isn't shown drops its whole subtree, so hidden pager pages and
     * gone layouts add nothing. A ViewGroup's own text is never read.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /**
     * The 2000dp tall screen lets RecyclerViews lay out enough rows that the expected texts are
     * attached children and shown.
     */
    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun theAppStartsOnHomeWithItsMenus() {
        ActivityScenario.launch(TopListActivity::class.java).use { scenario ->
            settle()
            scenario.onActivity { activity ->
                assertEquals(R.id.homeFragment, activity.navController.currentDestination?.id)
                // Reads every shown text in the window, so toolbar, tab and list texts are all
                // checked together.
                val shown = texts(activity.window.decorView)
                assertTrue(shown.toString(), shown.containsAll(listOf("Top", "Live", "News", "Latest", "Weather: cold wave", "Morning News")))
            }
        }
    }

    @Test
    fun eachTabOpensItsScreen() {
        ActivityScenario.launch(TopListActivity::class.java).use { scenario ->
            settle()
            // Ends on homeFragment so switching back to Home from another tab is checked too; each
            // selection is settled before the destination is read.
            for (tab in listOf(R.id.programsFragment, R.id.serialFragment, R.id.myPageFragment, R.id.otherFragment, R.id.homeFragment)) {
                scenario.onActivity { it.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = tab }
                settle()
                scenario.onActivity { assertEquals(tab, it.navController.currentDestination?.id) }
            }
        }
    }

    /** The visible text after the bottom bar's [tab] is selected, on a tall screen. */
    private fun textsOfTab(tab: Int): List<String> {
        // A fresh activity per call. onActivity can't return a value, so the texts are copied into
        // a var and returned from inside use, which still closes the scenario.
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
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    fun onATabletAFailedProgramsTabShowsItsErrorAndHidesTheProgress() {
        // A tablet configuration. The failure is forced only after the first settle, so Home loads
        // normally and just the Programs request gets a 500.
        ActivityScenario.launch(TopListActivity::class.java).use { scenario ->
            settle()
            post("_control/failure?status=500")
            try {
                scenario.onActivity { it.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.programsFragment }
                settle()
                scenario.onActivity { activity ->
                    assertEquals(null, activity.supportFragmentManager.findFragmentByTag("progress_dialog"))
                    // The last AlertDialog shown must still be up; last() throws if no AlertDialog
                    // was ever shown.
                    assertTrue(ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last().isShowing)
                }
            } finally {
                // Runs even when an assertion throws, so later tests see a healthy server.
                post("_control/failure?status=0")
            }
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun theSeriesTabListsTheSeries() {
        val shown = textsOfTab(R.id.serialFragment)
        assertTrue(shown.toString(), shown.contains("City Stories"))
    }

    // A series card's controls: one opens its series, Play plays its first episode.
    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun aSeriesCardOpensItsSeriesAndPlaysItsFirstEpisode() {
        ActivityScenario.launch(TopListActivity::class.java).use { scenario ->
            settle()
            scenario.onActivity { it.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.serialFragment }
            settle()
            // The row is looked up again on each use because going back rebuilds the list and its
            // views.
            val card = { activity: TopListActivity -> activity.findViewById<RecyclerView>(R.id.recyclerview).row("City Stories") }
            scenario.onActivity { tap(card(it).findViewById(R.id.serial_casters)) }
            settle()
            scenario.onActivity {
                assertEquals(R.id.serialDetailFragment, it.navController.currentDestination?.id)
                // Back to the series list, where the same card is found again for its Play
                // control.
                it.onBackPressedDispatcher.onBackPressed()
            }
            settle()
            scenario.onActivity { tap(card(it).findViewById(R.id.episode_play)) }
            settle()
            // The player is the application-wide one, so its current item shows what Play started;
            // 1014 is the episode the card must play.
            assertTrue(AndroidApplication.instance!!.playerHolder.player.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("/stream/1014.m3u8"))
        }
    }

    // ---- My Page (logged in as user2 through the app's account use cases) and search

    private val account by lazy {
        // One repository, built over the application context, shared by logIn and by the use cases
        // that seed and read the account's server state in a test.
        AccountRepository.AuthRepositoryImpl(AppStatus(ApplicationProvider.getApplicationContext()), CarrierRepository())
    }


    /**
     * Each test that needs an account calls this before launching, so the app starts logged in as
     * user2.
     */
    private fun logIn() = AccountByTokenUseCase(account).result(CredentialsParam("user2", "pass2"))

    /**
     * Up to 100 rounds of settle, about 50 s at 500 ms a round, stopping at the first round where
     * done holds. A timeout returns silently, so callers assert the condition afterwards or let a
     * following lookup fail.
     */
    private fun waitUntil(scenario: ActivityScenario<TopListActivity>, done: (TopListActivity) -> Boolean) {
        var met = false
        for (i in 0 until 100) {
            settle()
            scenario.onActivity { met = done(it) }
            if (met) return
        }
    }

    /**
     * Each fragment comes before its children, collected recursively, so fragments nested in My
     * Page's pager are found.
     */
    private fun FragmentManager.all(): List<Fragment> = fragments.flatMap { listOf(it) + it.childFragmentManager.all() }

    /** The view of the last shown fragment of class [F]. */
    private inline fun <reified F : Fragment> TopListActivity.page(): View =
        supportFragmentManager.all().filterIsInstance<F>().last().requireView()

    /**
     * Selects My Page, settles so its ViewPager2 exists, then jumps to the page without smooth
     * scrolling. Index 0 holds FollowListFragment, 2 MyListFragment and 3 WatchHistoryFragment.
     */
    private fun ActivityScenario<TopListActivity>.openMyPage(page: Int) {
        onActivity { it.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.myPageFragment }
        settle()
        onActivity { it.findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(page, false) }
        settle()
    }

    /**
     * Only attached children are searched, which is why the tests use tall screens; first throws
     * NoSuchElementException when no row shows the text exactly.
     */
    private fun RecyclerView.row(text: String): View =
        (0 until childCount).map { getChildAt(it) }.first { texts(it).contains(text) }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun myListListsTheUsersEpisodesDeletesOneAndClearsAll() {
        // Server-side setup before launch: user2's My List gets episodes 1002 and 1005 through the
        // app's own use cases.
        logIn()
        AccountByKeyUseCase(account).result(PostMyListParam("regist", 1002))
        AccountByKeyUseCase(account).result(PostMyListParam("regist", 1005))
        ActivityScenario.launch(TopListActivity::class.java).use { scenario ->
            settle()
            scenario.openMyPage(2)
            waitUntil(scenario) { texts(it.page<MyListFragment>()).containsAll(listOf("Weather: first snow", "Election results")) }
            // Switches the list into edit mode so its rows show the control clicked next.
            scenario.onActivity { it.page<MyListFragment>().findViewById<View>(R.id.edit_mylist).performClick() }
            settle()
            scenario.onActivity {
                // In edit mode the row's copylink view is the one clicked to delete the row.
                it.page<MyListFragment>().findViewById<RecyclerView>(R.id.recyclerView).row("Election results")
                    .findViewById<View>(R.id.copylink).performClick()
            }
            waitUntil(scenario) { !texts(it.page<MyListFragment>()).contains("Election results") }
            scenario.onActivity { assertTrue(texts(it.page<MyListFragment>()).contains("Weather: first snow")) }
            // Registered were 1002 and 1005; after the "Election results" row is removed the
            // server keeps [1002], so the deletion reached the server and removed 1005.
            assertEquals(listOf(1002), AccountSettingsUseCase(account).result(1).episodeList!!.map { it.episodeId })

            scenario.onActivity { it.page<MyListFragment>().findViewById<View>(R.id.clear_list_view).performClick() }
            // After clearing, not_login_layout is shown in place of the rows.
            waitUntil(scenario) { it.page<MyListFragment>().findViewById<View>(R.id.not_login_layout).isShown }
            // orEmpty treats a null episodeList as empty; the server must hold no episodes.
            assertEquals(emptyList<Int>(), AccountSettingsUseCase(account).result(1).episodeList.orEmpty().map { it.episodeId })
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun unfollowingAFollowedCasterRemovesItsRow() {
        logIn()
        // Three follows set up before launch, so the list opens with three rows that are removed
        // in turn below.
        for (id in listOf("201", "202", "203")) AccountByRequestUseCase(account).result(FollowRequest("caster", id, "follow"))
        ActivityScenario.launch(TopListActivity::class.java).use { scenario ->
            settle()
            scenario.openMyPage(0)
            waitUntil(scenario) { texts(it.page<FollowListFragment>()).contains("Aoki Hana") }
            scenario.onActivity {
                val unfollow = it.page<FollowListFragment>().findViewById<RecyclerView>(R.id.rl_follow_list).row("Aoki Hana")
                    .findViewById<TextView>(R.id.content_program_item_2_section)
                // The row's content_program_item_2_section shows the Unfollow action; clicking it
                // removes the row.
                assertEquals("Unfollow", unfollow.text.toString())
                unfollow.performClick()
            }
            waitUntil(scenario) { !texts(it.page<FollowListFragment>()).contains("Aoki Hana") }
            scenario.onActivity { assertFalse(texts(it.page<FollowListFragment>()).contains("Aoki Hana")) }
            // a full swipe across a row unfollows it too; the pager stays on its page
            scenario.onActivity { tap(it.page<FollowListFragment>().findViewById<RecyclerView>(R.id.rl_follow_list).row("Mori Ken"), dx = -300f) }
            waitUntil(scenario) { !texts(it.page<FollowListFragment>()).contains("Mori Ken") }
            // The horizontal swipe must be taken by the row, not by My Page's ViewPager2, so the
            // current page is still 0.
            scenario.onActivity { assertEquals(0, it.findViewById<ViewPager2>(R.id.view_pager).currentItem) }
            // the row left, bound anew, shows its title and swipes too
            scenario.onActivity {
                val row = it.page<FollowListFragment>().findViewById<RecyclerView>(R.id.rl_follow_list).row("Sato Yui")
                // getLocationInWindow fills [x, y]; an x of 0 means the title sits at the window's
                // left edge, not shifted by an earlier swipe.
                assertEquals(0, IntArray(2).also { at -> row.findViewById<View>(R.id.content_item_2_title).getLocationInWindow(at) }[0])
                tap(row, dx = -300f)
            }
            waitUntil(scenario) { !texts(it.page<FollowListFragment>()).contains("Sato Yui") }
            // All three follows are gone on the server, not just from the list.
            assertEquals(emptyList<String>(), AccountRemoveUseCase(account).result(1).contentData.orEmpty().map { it.id })
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun anEpisodePlayedWhileLoggedInShowsInTheHistory() {
        logIn()
        // A deep link to episode 1004 with user2 logged in; opening it must add that episode to
        // the watch history.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("bod-app://open?episode_id=1004"))
        ActivityScenario.launch<TopListActivity>(link).use { scenario ->
            settle()
            scenario.openMyPage(3)
            // the row shows the episode's thumbnail, 16:9
            val sixteenByNine = { activity: TopListActivity ->
                activity.page<WatchHistoryFragment>().findViewById<ImageView>(R.id.caster_thumbnail).drawable?.run { 16 * intrinsicHeight == 9 * intrinsicWidth } == true
            }
            waitUntil(scenario) { texts(it.page<WatchHistoryFragment>()).contains("Markets open higher") && sixteenByNine(it) }
            scenario.onActivity {
                assertTrue(texts(it.page<WatchHistoryFragment>()).contains("Markets open higher"))
                assertTrue(sixteenByNine(it))
            }
        }
    }

    /** From Home, the search page and a search for the word. */
    private fun searchFor(scenario: ActivityScenario<TopListActivity>, word: String) {
        // Settles first so Home has loaded before navigating; callers don't settle after launch
        // themselves.
        settle()
        scenario.onActivity { it.navController.navigate(R.id.actionSearchFragment) }
        settle()
        scenario.onActivity {
            // IME_ACTION_SEARCH submits the query as the keyboard's search key would.
            it.findViewById<EditText>(R.id.et_search_edit_text).run { setText(word); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun aSortedSearchComesBackToItsResultsInTheNewOrder() {
        // Listed oldest first; the first wait expects them reversed, newest first.
        val titles = listOf("Morning headlines: election day", "Election results")
        ActivityScenario.launch(TopListActivity::class.java).use { scenario ->
            searchFor(scenario, "election")
            // newest first, the stored sort's default
            waitUntil(scenario) { texts(it.page<SearchResultFragment>()).filter { t -> t in titles } == titles.reversed() }
            // The button takes a tap only 3 s after the last one (the clock here starts at 0).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            // Opens the sort list whose adapter rows 2 and 6 are clicked below.
            scenario.onActivity { it.findViewById<View>(R.id.vwMoreSearch).performClick() }
            settle()
            for (row in listOf(2, 6)) { // oldest first, then search with it
                // The !! fails if the row isn't bound, i.e. not laid out.
                scenario.onActivity { it.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(row)!!.itemView.performClick() }
                settle()
            }
            waitUntil(scenario) { texts(it.page<SearchResultFragment>()).filter { t -> t in titles } == titles }
            scenario.onActivity {
                assertEquals(R.id.searchResultFragment, it.navController.currentDestination?.id)
                // The previous entry is still the search page, so sorting replaced the results
                // instead of stacking a second results screen.
                assertEquals(R.id.searchFragment, it.navController.previousBackStackEntry?.destination?.id)
                // The re-sorted results keep the original query in their toolbar.
                assertEquals("election", it.page<SearchResultFragment>().findViewById<Toolbar>(R.id.toolbarResult).title)
                assertEquals(titles, texts(it.page<SearchResultFragment>()).filter { t -> t in titles })
            }
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun aSearchHistoryEntrySearchesAgainAndItsDeleteRemovesIt() {
        ActivityScenario.launch(TopListActivity::class.java).use { scenario ->
            searchFor(scenario, "election")
            settle()
            // A lambda, because the history list is rebuilt each time the search page comes back.
            val entry = { activity: TopListActivity -> activity.findViewById<RecyclerView>(R.id.rv_search_history_list).row("election") }
            // Back from the results to the search page, where the query now shows in the history
            // list.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            settle()
            // Tapping the entry's icon runs the search again, landing on results titled with the
            // query.
            scenario.onActivity { tap(entry(it).findViewById(R.id.iv_history_item_icon)) }
            settle()
            scenario.onActivity {
                assertEquals("election", it.page<SearchResultFragment>().findViewById<Toolbar>(R.id.toolbarResult).title)
                it.onBackPressedDispatcher.onBackPressed()
            }
            settle()
            scenario.onActivity { tap(entry(it).findViewById(R.id.iv_history_item_delete_button)) }
            settle()
            // The deleted entry is gone from the history list's shown text.
            scenario.onActivity { assertFalse(texts(it.findViewById(R.id.rv_search_history_list)).contains("election")) }
        }
    }

    /** The visible text of the app started with the deep link [link], on a tall screen. */
    private fun textsOfLink(link: String, check: (TopListActivity, List<String>) -> Unit) {
        // An explicit intent to TopListActivity with ACTION_VIEW and the link as data, the way a
        // browser would hand over the link.
        val intent = Intent(ApplicationProvider.getApplicationContext(), TopListActivity::class.java)
            .setAction(Intent.ACTION_VIEW).setData(Uri.parse(link))
        ActivityScenario.launch<TopListActivity>(intent).use { scenario ->
            settle()
            // check gets the activity and its shown texts after one settle.
            scenario.onActivity { check(it, texts(it.window.decorView)) }
        }
    }

    // A screen tall enough for all six rows with their thumbnails.
    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    fun aProgramOpensWithItsEpisodes() = textsOfLink("bod-app://open?program_id=101") { activity, shown ->
        assertEquals(R.id.programDetailFragment, activity.navController.currentDestination?.id)
        assertTrue(shown.toString(), shown.containsAll(listOf("The day's news every morning", "Weather: cold wave", "Morning headlines: budget vote")))
    }

    // Program 2 is the premium program: its page (three of the four premium episodes) leads to the premium list with the
    // premium events and banners, its corners and its specials, whose See all lists the four (user1, a member, plays one).
    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun theProgramTwoPageLeadsToThePremiumList() {
        // Logs in as user1, the member, before launch, so the premium episode can play.
        AccountByTokenUseCase(account).result(CredentialsParam("user1", "pass1"))
        val intent = Intent(ApplicationProvider.getApplicationContext(), TopListActivity::class.java)
            .setAction(Intent.ACTION_VIEW).setData(Uri.parse("bod-app://open?program_id=2"))
        ActivityScenario.launch<TopListActivity>(intent).use { scenario ->
            settle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            scenario.onActivity { activity ->
                val list = activity.findViewById<RecyclerView>(R.id.recycler)
                // Children map to adapter positions, so the PremiumPageItem's view is found by
                // item type, not by its text.
                val adapter = list.adapter as FastAdapter<*>
                (0 until list.childCount).map { list.getChildAt(it) }
                    .first { adapter.getItem(list.getChildAdapterPosition(it)) is PremiumPageItem }.performClick()
            }
            settle()
            scenario.onActivity { activity ->
                assertEquals(R.id.premiumListFragment, activity.navController.currentDestination?.id)
                val shown = texts(activity.window.decorView)
                assertTrue(shown.toString(), shown.containsAll(listOf("Programs for premium members", "Live talk", "Winter talk")))
                val sections = activity.findViewById<RecyclerView>(R.id.recycler_view).adapter as FastAdapter<*>
                // Section headers in adapter order; mapNotNull skips every item that isn't a
                // SectionItem.
                assertEquals(listOf("Interviews", "Conversations", "Premium specials"),
                    (0 until sections.itemCount).mapNotNull { (sections.getItem(it) as? SectionItem)?.header })
                // Scrolls to the last item so the "Premium specials" row is attached for row to
                // find.
                activity.findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(sections.itemCount - 1)
            }
            settle()
            scenario.onActivity { tap(it.findViewById<RecyclerView>(R.id.recycler_view).row("Premium specials").findViewById(R.id.more_button)) }
            settle()
            // the specials' See all: the section's three first
            scenario.onActivity { activity ->
                val titles = listOf("Interview: an architect", "Interview: a chef's life", "Conversation: two painters", "Interview: a potter")
                assertEquals(titles, texts(activity.window.decorView).filter { it.startsWith("Interview") || it.startsWith("Conversation") })
                val thumbnail = activity.findViewById<RecyclerView>(R.id.movie_list).row(titles[0]).findViewById<View>(R.id.image_layout)
                // Checks the laid-out size in pixels: for a width of 320, the height must be 180.
                assertEquals("a thumbnail's shape, 16:9", 16 * thumbnail.height, 9 * thumbnail.width)
                tap(thumbnail)
            }
            // A lambda so each poll reads the application's player afresh.
            val player = { AndroidApplication.instance!!.playerHolder.player }
            waitUntil(scenario) { player().currentMediaItem != null }
            // 1013 is the episode the tapped thumbnail must start.
            assertTrue(player().currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("/stream/1013.m3u8"))
        }
    }

    // The link's id is text; the series screen reads it as a number.
    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun theSerializeLinkOpensThatSeries() = textsOfLink("bod-app://open?serialize_id=301") { activity, shown ->
        assertEquals(R.id.serialDetailFragment, activity.navController.currentDestination?.id)
        // Finding the series' own texts shows the text id was read as the number 301.
        assertTrue(shown.toString(), shown.containsAll(listOf("Life in the city", "Lantern festival")))
    }

    // A special opened by its id: a rich one (402) goes on to its episodes' page; a plain one (401) loads its own page.
    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun theSpecialLinkOpensARichSpecialsEpisodesOrAPlainSpecialsPage() {
        textsOfLink("bod-app://open?special_id=402") { activity, shown ->
            assertEquals(R.id.richFocusDetailsFragment, activity.navController.currentDestination?.id)
            assertTrue(shown.toString(), shown.containsAll(listOf("Festivals of the season", "Lantern festival")))
        }
        textsOfLink("bod-app://open?special_id=401") { activity, _ ->
            assertEquals(R.id.specialDetailFragment, activity.navController.currentDestination?.id)
            // The shadow WebView only records the URL it was given, so the test fetches that URL
            // itself and checks the page's heading.
            assertTrue(URL(shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadedUrl).readText().contains("<h1>Election Special</h1>"))
        }
    }

    // The caster row's follow control (pinned id) follows through the stand-in and shows the new state.
    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun aCasterOpensAndIsFollowed() {
        // A separate repository logged in through the suspend run inside runBlocking rather than
        // through result.
        val repository = AccountRepository.AuthRepositoryImpl(AppStatus(ApplicationProvider.getApplicationContext()), CarrierRepository())
        runBlocking { AccountByTokenUseCase(repository).run(CredentialsParam("user1", "pass1")) }
        ActivityScenario.launch(TopListActivity::class.java).use { scenario ->
            settle()
            // Opens the caster page directly with its id argument, skipping any list.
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
            // After the click and a settle, the button's text shows the followed state.
            scenario.onActivity { assertEquals("Following", it.findViewById<TextView>(R.id.btnFollowText).text.toString()) }
        }
    }

    // Logged in, an event page's Follow follows the event; My Page lists it, its row opens the page, Following, which unfollows it.
    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun anEventFollowedFromItsPageIsListedOnMyPageAndItsRowOpensIt() {
        logIn()
        ActivityScenario.launch(TopListActivity::class.java).use { scenario ->
            settle()
            // Opens the event page by id and title, skipping Home's lists.
            scenario.onActivity { it.navController.navigate(R.id.eventDetailFragment, bundleOf("EVENT_ID_DATA" to "ev-1", "EVENT_TITLE_DATA" to "Tech Expo")) }
            waitUntil(scenario) { texts(it.window.decorView).contains("Tech Expo: robots") }
            // The app's tap guard drops taps within 3 s of the last one, counted from the clock's start
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            scenario.onActivity { tap(it.findViewById(R.id.follow_button)) }
            // The follow request is asynchronous, so the test polls until the button reads
            // Following.
            waitUntil(scenario) { it.findViewById<TextView>(R.id.follow_button).text.toString() == "Following" }
            // Selecting My Page from the event page; page 0 lists follows, where the event must
            // appear.
            scenario.openMyPage(0)
            waitUntil(scenario) { texts(it.page<FollowListFragment>()).contains("Tech Expo") }
            // A plain performClick on the row's view, not a touch; a row opens its event's page.
            scenario.onActivity { it.page<FollowListFragment>().findViewById<RecyclerView>(R.id.rl_follow_list).row("Tech Expo").performClick() }
            waitUntil(scenario) { texts(it.window.decorView).contains("Tech Expo: robots") }
            scenario.onActivity {
                assertEquals(R.id.eventDetailFragment, it.navController.currentDestination?.id)
                assertEquals("Following", it.page<EventDetailFragment>().findViewById<TextView>(R.id.follow_button).text.toString())
            }
            // Following, tapped, unfollows it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            scenario.onActivity { tap(it.page<EventDetailFragment>().findViewById(R.id.follow_button)) }
            waitUntil(scenario) { it.page<EventDetailFragment>().findViewById<TextView>(R.id.follow_button).text.toString() == "Follow" }
            // After the unfollow, the server holds no follows for the user.
            assertEquals(emptyList<String>(), AccountRemoveUseCase(account).result(1).contentData.orEmpty().map { it.id })
        }
    }

    /** A finger's tap at the centre of what can be seen of [view], or its swipe from there by [dx] in 20 moves, dispatched to its window. */
    private fun tap(view: View, dx: Float = 0f) {
        // The visible part in window coordinates; a view partly off screen is tapped at the centre
        // of what shows.
        val seen = Rect()
        assertTrue("nothing of it can be seen", view.getGlobalVisibleRect(seen) && !seen.isEmpty)
        val x = seen.exactCenterX()
        val y = seen.exactCenterY()
        // Robolectric's clock; events carry it so handlers that check times see consistent ones.
        val time = SystemClock.uptimeMillis()
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        // For dx = -300, move i = 10 lands at x − 150; moves are 1 ms apart, and the up comes at
        // +50 ms at x + dx.
        if (dx != 0f) for (i in 1..20) view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time + i, MotionEvent.ACTION_MOVE, x + dx * i / 20, y, 0))
        // Sent to the root view so parents can intercept, as with a real finger, which
        // performClick would skip.
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x + dx, y, 0))
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun tappingACarouselCardOpensThePlayer() {
        ActivityScenario.launch(TopListActivity::class.java).use { scenario ->
            settle()
            // The app's tap guard drops taps within 3 s of the last one, counted from the clock's start
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            // The first episode_container inside the carousel pager, after the 3 s wait lets the
            // tap guard pass.
            scenario.onActivity { tap(it.findViewById<View>(R.id.viewPager).findViewById(R.id.episode_container)) }
            settle()
            scenario.onActivity {
                // The card opens the player as a fragment in player_container, not as a navigation
                // destination.
                assertTrue(it.supportFragmentManager.findFragmentById(R.id.player_container) is EpisodeDetailsFragment)
            }
        }
    }

    // A pick-up's button opens what it names: the rich special (the first page) its episodes, a caster and an event their pages.
    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun aHomePickupOpensWhatItNames() {
        ActivityScenario.launch(TopListActivity::class.java).use { scenario ->
            settle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            // A lambda, since Home is rebuilt after each back press.
            val slider = { activity: TopListActivity -> activity.page<TopFragment>().findViewById<ViewPager2>(R.id.viewPager) }
            // Each triple holds the slider page, the destination it must open, and a text that
            // destination shows.
            for ((page, screen, shows) in listOf(
                Triple(0, R.id.richFocusDetailsFragment, "Lantern festival"),
                Triple(4, R.id.casterDetailFragment, "Anchor"),
                Triple(5, R.id.eventDetailFragment, "Tech Expo: robots"),
            )) {
                scenario.onActivity { slider(it).setCurrentItem(page, false) }
                settle()
                scenario.onActivity {
                    // A ViewPager2's first child is its internal RecyclerView; the current page's
                    // holder is bound after settle, while one far off would be null and fail the
                    // !!.
                    tap((slider(it).getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(page)!!.itemView.findViewById(R.id.linearCategory))
                }
                settle()
                scenario.onActivity {
                    // The expected text doubles as the message, naming the failing case.
                    assertEquals(shows, screen, it.navController.currentDestination?.id)
                    assertTrue(shows, texts(it.window.decorView).contains(shows))
                    it.onBackPressedDispatcher.onBackPressed()
                }
                settle()
            }
        }
    }

    /** The row of Home's list that shows [text]. */
    private fun rowOf(root: View, text: String): View? {
        fun find(v: View): View? = when {
            v is TextView && v.isShown && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var row = find(root)
        // Climbs to the list item view, the one whose click listener opens the item.
        while (row != null && row.parent !is RecyclerView) row = row.parent as? View
        return row
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun theFeaturesPageOpensSpecialsAndEvents() {
        ActivityScenario.launch(TopListActivity::class.java).use { scenario ->
            settle()
            // Tab 3 is the features page holding the specials and the event below.
            scenario.onActivity { it.findViewById<TabLayout>(R.id.tabs).getTabAt(3)!!.select() }
            settle()
            // special keys open the special's page, the rich one listing its episodes; an event key the event's page
            for ((title, page, shows) in listOf(
                Triple("Election Special", R.id.specialDetailFragment, "Election Special"),
                Triple("Winter Festival", R.id.richFocusDetailsFragment, "Lantern festival"),
                Triple("Tech Expo", R.id.eventDetailFragment, "Tech Expo: robots"),
            )) {
                // The !! fails the test when no row shows the title.
                scenario.onActivity { rowOf(it.findViewById(R.id.viewPager), title)!!.performClick() }
                settle()
                scenario.onActivity {
                    assertEquals(title, page, it.navController.currentDestination?.id)
                    assertTrue(title, texts(it.window.decorView).contains(shows))
                    // a plain special's page is its own, from the stand-in
                    if (page == R.id.specialDetailFragment) assertTrue(URL(shadowOf(it.findViewById<WebView>(R.id.webview)).lastLoadedUrl).readText().contains("<h1>$title</h1>"))
                    it.onBackPressedDispatcher.onBackPressed()
                }
                settle()
            }
        }
    }

    // Scrolled to its end, a rich special's list (its header and first 20 episodes) gets page 2 added below.
    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun aRichSpecialsSecondPageIsAddedBelowItsFirst() {
        ActivityScenario.launch(TopListActivity::class.java).use { scenario ->
            settle()
            // Opens the rich special 402 directly with its id argument.
            scenario.onActivity { it.navController.navigate(R.id.richFocusDetailsFragment, bundleOf("EXTRA_ID" to 402)) }
            settle()
            // Scrolling to the last item is what asks for page 2.
            scenario.onActivity { it.findViewById<RecyclerView>(R.id.rich_episodes).run { scrollToPosition(adapter!!.itemCount - 1) } }
            settle()
            scenario.onActivity {
                val adapter = it.findViewById<RecyclerView>(R.id.rich_episodes).adapter as FastAdapter<*>
                val items = (0 until adapter.itemCount).map { i -> adapter.getItem(i) }
                assertTrue(items.first() is SortHeaderItem)
                // 21 = the first page's 20 episodes plus one from page 2, all below the sort
                // header.
                assertEquals(21, items.count { i -> i is ExpandableEpisodeItem })
            }
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun homePagesVisitedInOrderShowTheirRowsAndNewsLinksToACategory() {
        ActivityScenario.launch(TopListActivity::class.java).use { scenario ->
            settle()
            // withIndex pairs tab i with the text it must show, visiting tabs 0 to 5 in order so
            // each loads after the ones before it.
            for ((page, row) in listOf("Latest", "All live programs", "Politics", "Election Special", "Aoki Hana", "Behind the election night").withIndex()) {
                scenario.onActivity { it.findViewById<TabLayout>(R.id.tabs).getTabAt(page)!!.select() }
                settle()
                scenario.onActivity { assertTrue(row, texts(it.window.decorView).contains(row)) }
            }
            // Back to tab 2, the one showing "Politics", whose tv_go_all leads to its category.
            scenario.onActivity { it.findViewById<TabLayout>(R.id.tabs).getTabAt(2)!!.select() }
            settle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            // The first tv_go_all inside the pager, after idling 2 s so the tap is accepted.
            scenario.onActivity { tap(it.findViewById<View>(R.id.viewPager).findViewById(R.id.tv_go_all)) }
            settle()
            scenario.onActivity { assertEquals(R.id.newsDetailFragment, it.navController.currentDestination?.id) }
            // The category's sort button turns its newest-first list oldest first.
            val episodes = { a: TopListActivity ->
                val adapter = a.findViewById<RecyclerView>(R.id.rvEpisodes).adapter as FastAdapter<*>
                (0 until adapter.itemCount).mapNotNull { i -> (adapter.getItem(i) as? EpisodeItem2)?.episode?.episodeId }
            }
            var newestFirst = emptyList<Int>()
            // The order is read before the tap so it can be compared after the sort.
            scenario.onActivity { newestFirst = episodes(it); tap(it.findViewById<RecyclerView>(R.id.rvEpisodes).findViewById(R.id.btn_sort)) }
            settle()
            // More than one episode is required, since a single-item list equals its reverse and
            // would pass without any sorting.
            scenario.onActivity { assertTrue(newestFirst.size > 1); assertEquals(newestFirst.reversed(), episodes(it)) }
        }
    }
}
