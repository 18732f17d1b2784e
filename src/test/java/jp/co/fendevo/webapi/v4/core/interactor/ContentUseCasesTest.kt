package jp.co.fendevo.webapi.v4.core.interactor

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.params.CarouselDetailParam
import app.params.CasterDetailParam
import app.params.EpisodeChatParam
import app.params.EpisodeListLineUpParam
import app.params.EpisodeListParam
import app.params.EventDetailParam
import app.params.NewsDetailParam
import app.params.SearchResultParam
import app.params.SerialParam
import app.ui.AppStatus
import jp.co.fendevo.webapi.v4.StandInTest
import jp.co.fendevo.webapi.v4.core.model.TopPage
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.repo.DeviceRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * One job of each use-case family, through the app's chain (use case, ContentRepository, DeviceRepository, the
 * Retrofit ApiService) against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class ContentUseCasesTest : StandInTest() {

    private val repository = ContentRepository.ContentRepositoryImpl(
        AppStatus(ApplicationProvider.getApplicationContext()), DeviceRepository()
    )

    @Test
    fun topPageArrivesOnTheMainThroughInvoke() {
        var answer: ResultCallback<TopPage>? = null
        // Invoking the use case with a callback, not result, lets the test check the asynchronous
        // path.
        EpisodeCountUseCase(repository)(UseCase.EmptyParams()) { answer = it }
        // Polls for up to 10 seconds. idle runs what was posted to the main looper, and the sleep
        // gives the background call time to answer.
        val deadline = System.currentTimeMillis() + 10_000
        while (answer == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        var latest: List<Int>? = null
        // fold takes the failure branch first and the success branch second.
        answer!!.fold({ throw AssertionError("failed: $it") }) { top ->
            latest = top.topData.latestProgram.listEpisode!!.map { it.episodeId }
        }
        // newest first
        assertEquals(1016, latest!!.first())
        assertEquals(10, latest!!.size)
    }

    @Test
    fun carouselsAreReadPageByPage() {
        val top = GetTopCarouselUseCase(repository).result(1)
        assertEquals(listOf("Latest", "Popular", "Elections"), top.topData!!.map { it.carouselDetail!!.carouselName })
        // Page 2 with limit 2 holds the carousel's third and fourth episodes, while totalCount
        // stays 5 for the whole carousel.
        val popular = EpisodeByRequestUseCase(repository).result(CarouselDetailParam(502, page = 2, limit = 2))
        assertEquals(5, popular.totalCount)
        assertEquals(listOf(1009, 1007), popular.data!!.episodeList!!.map { it.episodeId })
    }

    @Test
    fun programEpisodesArePagedSortedAndCornersRouted() {
        // In ascending order, page 2 with limit 2 gives program 101's third and fourth episodes.
        val page2 = GetProgramListEpisodeUseCase(repository)
            .result(EpisodeListParam("program", programId = 101, sort = "asc", page = 2, limit = 2))
        assertEquals(listOf(1003, 1005), page2.episodes!!.map { it.episodeId })
        assertEquals("Morning News", page2.program.title)
        // mode "corner" reads the corner's episodes
        val weather = GetProgramListEpisodeUseCase(repository).result(EpisodeListParam("corner", programId = 1012))
        // In corner mode, programId carries the corner id, 1012.
        assertEquals(listOf(1016, 1002), weather.episodes!!.map { it.episodeId })
    }

    @Test
    fun newsCategoryDetailUsesPageAndLimit() {
        // Page 2 with limit 2, ascending, gives the third and fourth items of category nc-1.
        val news = EpisodeDetailUseCase(repository).result(NewsDetailParam("nc-1", limit = 2, page = 2, sort = "asc"))
        assertEquals("Politics", news.dataNewsDetail!!.newsCategoryName)
        assertEquals(listOf(1005, 1012), news.dataNewsDetail!!.newsItems!!.map { it.episodeId })
    }

    @Test
    fun casterListIsSortedByNameAndDetailCarriesEpisodes() {
        val casters = GetCasterListUseCase(repository).result(1)
        // The casters come back sorted by name, whatever their ids.
        assertEquals(listOf("Aoki Hana", "Mori Ken", "Sato Yui"), casters.list.map { it.name })
        val detail = EpisodeAddUseCase(repository).result(CasterDetailParam(203, page = 1))
        assertEquals(listOf(1013, 1007, 1008), detail.casterDetail!!.episodeList!!.map { it.episodeId })
    }

    @Test
    fun seriesDetailListsItsEpisodes() {
        // Here 1 is the page of the series list.
        val series = EpisodeByIdUseCase2(repository).result(1)
        assertEquals(listOf("City Stories", "Market Basics"), series.map { it.serializeTitle })
        // The series detail takes the series id 301, the sort and the page.
        val detail = EpisodeRegisterUseCase(repository).result(SerialParam(301, "asc", 1))
        assertEquals(listOf(1008, 1014), detail.episodeDataList!!.map { it.episodeId })
    }

    @Test
    fun eventsAndSpecialsCarryTheirEpisodes() {
        val events = EpisodeByIntIdUseCase(repository).result(1)
        assertEquals(listOf("ev-1", "ev-2"), events.list!!.map { it.eventId })
        // Events are addressed by string ids such as "ev-1".
        val expo = EpisodeByIdUseCase(repository).result(EventDetailParam("ev-1", page = 1, sort = "asc"))
        assertEquals(listOf(1009, 1010), expo.episodes!!.map { it.episodeId })
        val special = GetSpecialDetailUseCase(repository).result(EpisodeListParam("special", programId = 401))
        assertEquals(listOf(1005, 1003), special.episodes!!.map { it.episodeId })
    }

    @Test
    fun searchFiltersByWordAndDate() {
        // Filters on the word EXPO and the date 2026-12-08; the other filters are null, with page
        // 1, 20 per page, newest first. Only episode 1010 matches both filters.
        val found = GetSearchResult(repository).result(
            SearchResultParam("EXPO", null, null, null, "2026-12-08", null, 1, 20, null, "desc")
        )
        assertEquals(listOf(1010), found.resultDataList!!.map { it.episodeId })
    }

    @Test
    fun episodeDetailAndItsLineup() {
        val detail = GetEpisodeDetailUseCase(repository).result(EpisodeDetailRequest(1005))
        assertEquals("Election results", detail.episodes!!.episodeName)
        val lineup = GetEpisodeLineUpUseCase(repository)
            .result(EpisodeListLineUpParam("lup", episodeId = 1003, cornerId = 1011, broadcastDate = "2026/12/03"))
        assertEquals(listOf(1003), lineup.episodes!!.map { it.episodeId })
    }

    @Test
    fun liveDetailIsTheProgramsEpisodeOnAir() {
        // Takes live program 701 and its episode 7011.
        val live = EpisodeSearchUseCase2(repository).result(LiveDetailParam(701, 7011))
        assertEquals("Noon news live", live.liveEpisode!!.liveEpisodeName)
        val master = EpisodeListUseCase2(repository).result(UseCase.EmptyParams())
        // The master data holds three programs.
        assertEquals(3, master.programs!!.size)
    }

    @Test
    fun aPostedChatCommentCanBePinned() {
        // The chat user name is set first for episode 801, before any post.
        val user = SetChatUserNameUseCase(repository).result(EpisodeChatParam(801, userName = "viewer"))
        assertEquals("viewer", user.data!!.userName)
        val posted = GetChatCommentUseCase(repository).result(EpisodeChatParam(801, programId = 701, content = "hello"))
        // The posted comment comes back among the pinned comments; single also fails if there is
        // more than one.
        val id = posted.data!!.pinComment!!.single().commentId
        // Pinning takes the comment id that the post returned.
        GetChatActionUseCase(repository).result(EpisodeChatParam(801, action = "pin", commentId = id))
        val info = GetChatInfoUseCase(repository).result(EpisodeChatParam(801))
        assertTrue(info.data!!.pinComment!!.any { it.content == "hello" })
    }

    @Test
    fun premiumEpisodesAreNotDownloadable() {
        // Episode 1007 is premium and has download flag 0; episode 1004 has flag 1.
        assertEquals(0, CheckDownloadableUseCase(repository).result(AppState(1007)).list.single().downloadFlag)
        assertEquals(1, CheckDownloadableUseCase(repository).result(AppState(1004)).list.single().downloadFlag)
        // The limit of 1 still has to leave the first corner with episodes.
        val premium = GetPremiumListUseCase(repository).result(app.params.PremiumListParam("premium", 103, limit = 1))
        assertFalse(premium.entity.cornerData.first().cornerEpisode.isEmpty())
    }
}
