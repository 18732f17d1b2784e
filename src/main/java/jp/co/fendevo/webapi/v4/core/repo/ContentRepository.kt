/*
 * Fetches each kind of screen content from a web API and returns it wrapped in a ResultCallback,
 * either a success or a specific Failure. Every public method in the implementation builds a
 * retrofit Call through the injected DeviceRepository and hands it to the private execute helper.
 * The same marker, terminal and appVersion arguments go on every Call. execute gates on network
 * support, runs the Call on the calling thread and passes a non-null successful body to a mapper
 * for that endpoint. Each mapper reads the body's status and responseCode fields to pick the
 * result, and six of them also record maintenance mode and message. The repository holds no state
 * of its own between calls, so each call makes a fresh request.
 */
package jp.co.fendevo.webapi.v4.core.repo

import com.google.gson.Gson
import environment.EnvironmentRegistry
import jp.co.fendevo.webapi.v4.core.exception.CircuitOpenError
import jp.co.fendevo.webapi.v4.core.exception.DownloadUrlError
import jp.co.fendevo.webapi.v4.core.exception.EmptyListError
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.exception.GenericError
import jp.co.fendevo.webapi.v4.core.exception.MaintenanceError
import jp.co.fendevo.webapi.v4.core.exception.NotFoundError
import jp.co.fendevo.webapi.v4.core.exception.ProgramError
import java.io.IOException
import jp.co.fendevo.webapi.v4.core.extension.currentTimestamp
import jp.co.fendevo.webapi.v4.core.extension.getLoginToken
import jp.co.fendevo.webapi.v4.core.extension.isMobileMember
import jp.co.fendevo.webapi.v4.core.extension.logDebug
import jp.co.fendevo.webapi.v4.core.extension.logError
import jp.co.fendevo.webapi.v4.core.extension.setMaintainMessage
import jp.co.fendevo.webapi.v4.core.extension.setMaintainMode
import jp.co.fendevo.webapi.v4.core.interactor.LiveDetailParam
import jp.co.fendevo.webapi.v4.core.interactor.ResultCallback
import jp.co.fendevo.webapi.v4.core.model.ArticleDetailEntity
import jp.co.fendevo.webapi.v4.core.model.ArticleListEntity
import jp.co.fendevo.webapi.v4.core.model.CarouselDetailEntity
import jp.co.fendevo.webapi.v4.core.model.CarouselListEntity
import jp.co.fendevo.webapi.v4.core.model.CasterDetailEntity
import jp.co.fendevo.webapi.v4.core.model.CasterListEntity
import jp.co.fendevo.webapi.v4.core.model.ChatInfoEntity
import jp.co.fendevo.webapi.v4.core.model.ChatUserEntity
import jp.co.fendevo.webapi.v4.core.model.DownloadUrlEntity
import jp.co.fendevo.webapi.v4.core.model.DownloadableEntity
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetailEntity
import jp.co.fendevo.webapi.v4.core.model.EpisodeListEntity
import jp.co.fendevo.webapi.v4.core.model.EpisodeListEventEntity
import jp.co.fendevo.webapi.v4.core.model.EventDetailEntity
import jp.co.fendevo.webapi.v4.core.model.EventListEntity
import jp.co.fendevo.webapi.v4.core.model.LatestListEntity
import jp.co.fendevo.webapi.v4.core.model.LiveProgramDetailEntity
import jp.co.fendevo.webapi.v4.core.model.LiveProgramEntity
import jp.co.fendevo.webapi.v4.core.model.MosateBannerEntity
import jp.co.fendevo.webapi.v4.core.model.NewsDetailEntity
import jp.co.fendevo.webapi.v4.core.model.NoticeListEntity
import jp.co.fendevo.webapi.v4.core.model.PickupEntity
import jp.co.fendevo.webapi.v4.core.model.PremiumListEntity
import jp.co.fendevo.webapi.v4.core.model.PremiumPageEntity
import jp.co.fendevo.webapi.v4.core.model.ProgramEntity
import jp.co.fendevo.webapi.v4.core.model.ProgramGroupEntity
import jp.co.fendevo.webapi.v4.core.model.RankEpisodeEntity
import jp.co.fendevo.webapi.v4.core.model.SearchResultEntity
import jp.co.fendevo.webapi.v4.core.model.SerialDetailEntity
import jp.co.fendevo.webapi.v4.core.model.SerialEntity
import jp.co.fendevo.webapi.v4.core.model.SpecialListEntity
import jp.co.fendevo.webapi.v4.core.model.TopBanner
import jp.co.fendevo.webapi.v4.core.model.TopCarousel
import jp.co.fendevo.webapi.v4.core.model.TopMenu
import jp.co.fendevo.webapi.v4.core.model.TopPage
import app.ui.AppStatus
import app.params.CarouselDetailParam
import app.params.CasterDetailParam
import app.params.EpisodeChatParam
import app.params.EpisodeListEventParam
import app.params.EpisodeListParam
import app.params.EpisodeWidgetParam
import app.params.EventDetailParam
import app.params.PremiumListParam
import app.params.SearchResultParam
import app.params.SerialParam
import retrofit2.Call

/**
 * Callers receive results rather than exceptions for request and mapping problems. In the
 * implementation, a RuntimeException or IOException raised while the Call runs, its body is logged
 * or its mapper runs is caught and turned into an ErrorResult. Each method blocks until the
 * exchange finishes.
 */
interface ContentRepository {

    fun getArticleDetail(id: String): ResultCallback<ArticleDetailEntity>
    fun getArticleList(page: Int): ResultCallback<ArticleListEntity>
    fun getCarousel(id: Int): ResultCallback<TopCarousel>
    fun getCarouselDetail(params: CarouselDetailParam): ResultCallback<CarouselDetailEntity>
    fun getCarouselDetailPage(param: CarouselDetailParam): ResultCallback<CarouselDetailEntity>
    fun getCarouselList(param: EpisodeListParam): ResultCallback<CarouselListEntity>
    fun getCasterDetail(casterDetailParam: CasterDetailParam): ResultCallback<CasterDetailEntity>
    fun getCasterList(page: Int): ResultCallback<CasterListEntity>
    /**
     * The four chat methods share EpisodeChatParam, but each one reads a different subset of its
     * fields, as traced in the implementation.
     */
    fun getChatInfo(params: EpisodeChatParam): ResultCallback<ChatInfoEntity>
    fun getChatStatus(params: EpisodeChatParam): ResultCallback<ChatInfoEntity>
    fun getChatSummary(params: EpisodeChatParam): ResultCallback<ChatInfoEntity>
    fun getChatUser(params: EpisodeChatParam): ResultCallback<ChatUserEntity>
    fun getDownloadable(id: Int): ResultCallback<DownloadableEntity>
    fun getDownloadUrl(id: Int): ResultCallback<DownloadUrlEntity>
    fun getEpisodeDetail(id: Int): ResultCallback<EpisodeDetailEntity>
    fun getEpisodeEvents(param: EpisodeListEventParam): ResultCallback<EpisodeListEventEntity>
    fun getEpisodeInfo(param: EpisodeListParam): ResultCallback<EpisodeListEntity>
    fun getEpisodes(param: EpisodeListParam): ResultCallback<EpisodeListEntity>
    /**
     * This method takes loose arguments rather than a param object, and the implementation
     * forwards all seven unchanged.
     */
    fun getEpisodesByDate(
        mode: String,
        page: Int,
        broadcastDate: String,
        limit: Int,
        sort: String,
        episodeId: Int,
        cornerId: Int,
    ): ResultCallback<EpisodeListEntity>

    fun getEventDetail(eventDetailParam: EventDetailParam): ResultCallback<EventDetailEntity>
    fun getEventList(page: Int): ResultCallback<EventListEntity>
    /**
     * Success carries the list itself rather than its entity. The mapper only returns success when
     * the list is non-empty, although the declared type allows null.
     */
    fun getLatestItems(params: EpisodeWidgetParam): ResultCallback<List<LatestListEntity.NewsDetail>?>
    fun getLatestList(page: Int): ResultCallback<List<LatestListEntity.NewsDetail>?>
    fun getLiveProgram(): ResultCallback<LiveProgramEntity>
    fun getLiveProgramDetail(param: LiveDetailParam): ResultCallback<LiveProgramDetailEntity>
    fun getLiveProgramList(): ResultCallback<LiveProgramEntity>
    fun getMosateBanners(): ResultCallback<MosateBannerEntity>
    fun getNewsList(newsCategoryId: String, page: Int, limit: Int, sort: String): ResultCallback<NewsDetailEntity>
    fun getNotices(): ResultCallback<NoticeListEntity>
    fun getPickups(): ResultCallback<PickupEntity>
    fun getPremiumList(param: PremiumListParam): ResultCallback<PremiumListEntity>
    fun getPremiumPage(param: EpisodeListParam): ResultCallback<PremiumPageEntity>
    fun getPrograms(): ResultCallback<ProgramEntity>
    fun getProgramGroups(mode: String): ResultCallback<ProgramGroupEntity>
    fun getRankEpisodes(): ResultCallback<RankEpisodeEntity>
    fun getSerialDetail(params: SerialParam): ResultCallback<SerialDetailEntity>
    /**
     * Success carries the Serial list directly, and the mapper only returns success when it is
     * non-empty.
     */
    fun getSerialList(page: Int): ResultCallback<List<SerialEntity.Serial>>
    fun getSpecialList(page: Int): ResultCallback<SpecialListEntity>
    fun getTopBanners(): ResultCallback<TopBanner>
    fun getTopCarousel(): ResultCallback<TopCarousel>
    fun getTopMenu(): ResultCallback<TopMenu>
    fun getTopPage(): ResultCallback<TopPage>
    fun searchPrograms(param: SearchResultParam): ResultCallback<SearchResultEntity>

    /**
     * networkHandler is read in two places: isSupported in execute, and isEnabled in
     * getSerialDetail. service only produces Call objects, and nothing is sent until execute runs
     * them. Every argument of a service call is evaluated before execute starts, including
     * isMobileMember(), getLoginToken() and currentTimestamp(). Those helpers therefore run even
     * when the network check then returns NetworkError, and an exception they throw is not covered
     * by execute's catch blocks.
     */
    class ContentRepositoryImpl(
        private val networkHandler: AppStatus,
        private val service: DeviceRepository
    ) : ContentRepository {

        // Looks up one article by a String id, where the other lookups here take Int ids. An
        // article body whose list is null or empty still ends as EmptyListError.
        override fun getArticleDetail(id: String): ResultCallback<ArticleDetailEntity> {
            return execute(
                call = service.getArticleDetail(
                    id = id,
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11"
                )
            ) {
                // This mapping lambda only runs after execute has seen an HTTP success with a
                // non-null body. From here on, the result depends only on the fields of that body.
                toArticleDetail(it)
            }
        }

        // Only the page number comes from the caller; every other argument is fixed.
        override fun getArticleList(page: Int): ResultCallback<ArticleListEntity> {
            return execute(
                call = service.getArticles(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11",
                    page = page
                )
            ) {
                toArticleList(it)
            }
        }

        // Uses the top carousel endpoint with a fixed type "carousel" and limit 5. The caller's id
        // is sent as the page argument. memberFlag is chosen from isMobileMember() on each call,
        // so a change in membership affects the very next request.
        override fun getCarousel(id: Int): ResultCallback<TopCarousel> {
            return execute(
                call = service.getTopCarousel(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    memberFlag = if (isMobileMember()) "and" else "txid",
                    appVersion = "4.8.11",
                    type = "carousel",
                    limit = 5,
                    page = id
                )
            ) {
                // toCarousel also writes the maintenance flag and message, so this request
                // refreshes that shared state as a side effect.
                toCarousel(it)
            }
        }

        // Builds the same arguments as getCarouselDetailPage but calls getCarouselDetail. id, page
        // and limit come straight from the param, and memberFlag comes from isMobileMember().
        override fun getCarouselDetail(params: CarouselDetailParam): ResultCallback<CarouselDetailEntity> {
            return execute(
                call = service.getCarouselDetail(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    memberFlag = if (isMobileMember()) "and" else "txid",
                    appVersion = "4.8.11",
                    id = params.id,
                    page = params.page,
                    limit = params.limit
                )
            ) {
                // toCarouselDetail applies the same maintenance-first ordering as toCarousel.
                toCarouselDetail(it)
            }
        }

        // Calls getFeatureCarousel with the param's id, page and limit. Its mapper,
        // toCarouselDetailPage, follows the same rules as toCarouselDetail.
        override fun getCarouselDetailPage(param: CarouselDetailParam): ResultCallback<CarouselDetailEntity> {
            return execute(
                call = service.getFeatureCarousel(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    memberFlag = if (isMobileMember()) "and" else "txid",
                    appVersion = "4.8.11",
                    id = param.id,
                    page = param.page,
                    limit = param.limit
                )
            ) {
                toCarouselDetailPage(it)
            }
        }

        // programId is sent as id, and only limit and sort are also forwarded. The param's page
        // and mode are not sent to this endpoint.
        override fun getCarouselList(param: EpisodeListParam): ResultCallback<CarouselListEntity> {
            return execute(
                call = service.getProgramCarouselEpisodes(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11",
                    id = param.programId,
                    limit = param.limit,
                    sort = param.sort
                )
            ) {
                // Success needs responseCode 1 and at least one carousel entry. For example,
                // responseCode 1 with an empty carouselDataList gives EmptyListError.
                toCarouselList(it)
            }
        }

        // mode is fixed at 1 here, while getCasterList sends 0. limit, page and sort come from the
        // param. Its mapper accepts any parsed body, so once the HTTP exchange succeeds, this
        // method never reports an error from status or responseCode.
        override fun getCasterDetail(casterDetailParam: CasterDetailParam): ResultCallback<CasterDetailEntity> {
            return execute(
                call = service.getCasterDetail(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11",
                    id = casterDetailParam.id,
                    mode = 1,
                    limit = casterDetailParam.limit,
                    page = casterDetailParam.page,
                    sort = casterDetailParam.sort
                )
            ) {
                toCasterDetail(it)
            }
        }

        // Sends a fixed mode 0, sort 1 and limit 20; only the page varies between calls.
        override fun getCasterList(page: Int): ResultCallback<CasterListEntity> {
            return execute(
                call = service.getCasters(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11",
                    mode = 0,
                    sort = 1,
                    limit = 20,
                    page = page
                )
            ) {
                // Success depends only on whether the list has entries; responseCode is never
                // read.
                toCasterList(it)
            }
        }

        // Posts a chat action through postChatAction. It sends the param's action, episodeId as
        // broadcastId, commentId, and content as reaction.
        override fun getChatInfo(params: EpisodeChatParam): ResultCallback<ChatInfoEntity> {
            return execute(
                call = service.postChatAction(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11",
                    action = params.action,
                    broadcastId = params.episodeId,
                    commentId = params.commentId,
                    reaction = params.content
                )
            ) {
                // Chat responses succeed only with responseCode 1. Status 1000 and any other code
                // both come back as EmptyError, so callers cannot tell them apart.
                toChatInfo(it)
            }
        }

        // Reads chat information for one broadcast; episodeId is the only field taken from the
        // param.
        override fun getChatStatus(params: EpisodeChatParam): ResultCallback<ChatInfoEntity> {
            return execute(
                call = service.getChatInfo(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11",
                    broadcastId = params.episodeId
                )
            ) {
                toChatStatus(it)
            }
        }

        // Posts a comment through postChatComment, sending episodeId, programId and content. Its
        // response is judged by the same rules as the other chat calls.
        override fun getChatSummary(params: EpisodeChatParam): ResultCallback<ChatInfoEntity> {
            return execute(
                call = service.postChatComment(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11",
                    broadcastId = params.episodeId,
                    programId = params.programId,
                    comment = params.content
                )
            ) {
                toChatInfoSummary(it)
            }
        }

        // Creates a chat user through createChatUser. The param's userId is passed in the
        // programId argument, and userName as the user name.
        override fun getChatUser(params: EpisodeChatParam): ResultCallback<ChatUserEntity> {
            return execute(
                call = service.createChatUser(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11",
                    broadcastId = params.episodeId,
                    programId = params.userId,
                    userName = params.userName
                )
            ) {
                toChatUser(it)
            }
        }

        override fun getDownloadable(id: Int): ResultCallback<DownloadableEntity> {
            return execute(
                call = service.postDownloadFlag(
                    broadcastId = id,
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11"
                )
            ) {
                toDownloadable(it)
            }
        }

        // The Bearer authorization value is built from getLoginToken() each time this method runs,
        // so a refreshed token is picked up without recreating the repository.
        override fun getDownloadUrl(id: Int): ResultCallback<DownloadUrlEntity> {
            return execute(
                call = service.getDownloadUrl(
                    broadcastId = id,
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11",
                    token = "Bearer ${getLoginToken()}"
                )
            ) {
                // A responseCode other than 1 yields DownloadUrlError, which is distinct from the
                // EmptyError given for status 1000.
                toDownloadUrl(it)
            }
        }

        // Also sends the Bearer token, read fresh on every call.
        override fun getEpisodeDetail(id: Int): ResultCallback<EpisodeDetailEntity> {
            return execute(
                call = service.getEpisodeDetail(
                    broadcastId = id,
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11",
                    token = "Bearer ${getLoginToken()}"
                )
            ) {
                // toEpisodeDetail separates three outcomes beyond status 1000: maintenance for
                // responseCode 6, success for 1, and NotFoundError for anything else.
                toEpisodeDetail(it)
            }
        }

        // limit, mode, sort and page are taken from the param; no id is sent.
        override fun getEpisodeEvents(param: EpisodeListEventParam): ResultCallback<EpisodeListEventEntity> {
            return execute(
                call = service.getEpisodeListEvent(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11",
                    limit = param.limit,
                    mode = param.mode,
                    sort = param.sort,
                    page = param.page
                )
            ) {
                toEpisodeListEvent(it)
            }
        }

        // Gets episode information through getSpecialDetail. It forwards programId as id, plus
        // limit, page and sort.
        override fun getEpisodeInfo(param: EpisodeListParam): ResultCallback<EpisodeListEntity> {
            return execute(
                call = service.getSpecialDetail(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11",
                    id = param.programId,
                    limit = param.limit,
                    page = param.page,
                    sort = param.sort
                )
            ) {
                // Unlike the episode list mappers, toEpisodeInfo treats responseCode 1 alone as
                // success, even when the episode list is empty.
                toEpisodeInfo(it)
            }
        }

        // Forwards mode, programId as id, limit, sort and page to getProgramEpisodes.
        override fun getEpisodes(param: EpisodeListParam): ResultCallback<EpisodeListEntity> {
            return execute(
                call = service.getProgramEpisodes(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11",
                    mode = param.mode,
                    id = param.programId,
                    limit = param.limit,
                    sort = param.sort,
                    page = param.page
                )
            ) {
                // Success needs responseCode 1 and a non-empty episodes list; otherwise the result
                // is EmptyListError.
                toEpisodeListByProgram(it)
            }
        }

        // Every argument passes through unchanged. The arguments are named, so the order in which
        // the service call lists cornerId and episodeId does not matter.
        override fun getEpisodesByDate(
            mode: String,
            page: Int,
            broadcastDate: String,
            limit: Int,
            sort: String,
            episodeId: Int,
            cornerId: Int
        ): ResultCallback<EpisodeListEntity> {
            return execute(
                call = service.getEpisodesByBroadcastDate(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11",
                    mode = mode,
                    page = page,
                    broadcastDate = broadcastDate,
                    limit = limit,
                    sort = sort,
                    cornerId = cornerId,
                    episodeId = episodeId
                )
            ) {
                // Same rule as the program episode list: responseCode 1 and at least one episode,
                // otherwise EmptyListError.
                toEpisodeList(it)
            }
        }

        // The event id is read from the param's evenId field; limit, sort and page come from the
        // param as well.
        override fun getEventDetail(eventDetailParam: EventDetailParam): ResultCallback<EventDetailEntity> {
            return execute(
                call = service.getEventDetail(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11",
                    id = eventDetailParam.evenId,
                    limit = eventDetailParam.limit,
                    sort = eventDetailParam.sort,
                    page = eventDetailParam.page
                )
            ) {
                toEventDetail(it)
            }
        }

        // Uses a fixed limit of 6, the same fixed limit that getSpecialList sends.
        override fun getEventList(page: Int): ResultCallback<EventListEntity> {
            return execute(
                call = service.getEvents(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11",
                    page = page,
                    limit = 6
                )
            ) {
                toEventList(it)
            }
        }

        // The mapper unwraps latestItems, so callers receive the list rather than the
        // LatestListEntity.
        override fun getLatestList(page: Int): ResultCallback<List<LatestListEntity.NewsDetail>?> {
            return execute(
                call = service.getLatestNews(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11",
                    page = page
                )
            ) {
                toLatestList(it)
            }
        }

        // Maps the widget param's episodeMode and episodeLimit onto mode and limit; no page is
        // sent.
        override fun getLatestItems(params: EpisodeWidgetParam): ResultCallback<List<LatestListEntity.NewsDetail>?> {
            return execute(
                call = service.getLatestNewsPage(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11",
                    mode = params.episodeMode,
                    limit = params.episodeLimit
                )
            ) {
                toLatestItems(it)
            }
        }

        // Any responseCode other than 1 becomes ProgramError rather than an empty-list error.
        override fun getLiveProgram(): ResultCallback<LiveProgramEntity> {
            return execute(
                call = service.getLiveProgramMaster(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11"
                )
            ) {
                toLiveProgram(it)
            }
        }

        // regularProgramId is sent as id, and programId is sent under its own name.
        override fun getLiveProgramDetail(param: LiveDetailParam): ResultCallback<LiveProgramDetailEntity> {
            return execute(
                call = service.getLiveProgramDetail(
                    id = param.regularProgramId,
                    programId = param.programId,
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11"
                )
            ) {
                toLiveProgramDetail(it)
            }
        }

        // currentTimestamp() is evaluated each time this method runs, so two calls even moments
        // apart may send different times.
        override fun getLiveProgramList(): ResultCallback<LiveProgramEntity> {
            return execute(
                call = service.getNewLiveNotifications(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11",
                    time = currentTimestamp()
                )
            ) {
                // Uses the same rules as toLiveProgram: status 1000 gives EmptyError, responseCode
                // 1 gives success, and anything else gives ProgramError.
                toLiveProgramList(it)
            }
        }

        // The terminal, appVersion and marker arguments appear in a different order here, which
        // makes no difference because they are named.
        override fun getMosateBanners(): ResultCallback<MosateBannerEntity> {
            return execute(
                call = service.getMosateBanners(
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11",
                    marker = "and"
                )
            ) {
                // Only status 1000 makes this an error; responseCode is not inspected.
                toMosateBanners(it)
            }
        }

        // Forwards all four arguments, and the result is the NewsDetailEntity for that category
        // page.
        override fun getNewsList(
            newsCategoryId: String,
            page: Int,
            limit: Int,
            sort: String
        ): ResultCallback<NewsDetailEntity> {
            return execute(
                call = service.getNewsDetail(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11",
                    newsCategoryId = newsCategoryId,
                    page = page,
                    limit = limit,
                    sort = sort
                )
            ) {
                // responseCode 1 is success; any other code, with status not 1000, gives
                // EmptyListError.
                toNewsDetail(it)
            }

        }

        // toNotices updates the maintenance flag and message but still returns success for
        // responseCode 99999. The caller then gets the notices and must consult the maintenance
        // state separately.
        override fun getNotices(): ResultCallback<NoticeListEntity> {
            return execute(
                call = service.getNotices(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11"
                )
            ) {
                toNotices(it)
            }
        }

        // Sends the same fixed value as both slug and param.
        override fun getPickups(): ResultCallback<PickupEntity> {
            return execute(
                call = service.getPickup(
                    slug = "and",
                    param = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11"
                )
            ) {
                toPickups(it)
            }
        }

        // Only the param's limit is forwarded.
        override fun getPremiumList(param: PremiumListParam): ResultCallback<PremiumListEntity> {
            return execute(
                call = service.getMosatePremium(
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11",
                    marker = "and",
                    limit = param.limit
                )
            ) {
                // Success needs responseCode 1 and at least one entry in entity.cornerData.
                toPremiumList(it)
            }
        }

        // Only mode and programId are taken from the param.
        override fun getPremiumPage(param: EpisodeListParam): ResultCallback<PremiumPageEntity> {
            return execute(
                call = service.getPremiumPage(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11",
                    mode = param.mode,
                    programId = param.programId
                )
            ) {
                toPremiumPage(it)
            }
        }

        // Program master data; any responseCode other than 1 is reported as ProgramError.
        override fun getPrograms(): ResultCallback<ProgramEntity> {
            return execute(
                call = service.getProgramMaster(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11"
                )
            ) {
                toPrograms(it)
            }
        }

        // Forwards the mode string unchanged; success also needs a non-empty programGroup.
        override fun getProgramGroups(mode: String): ResultCallback<ProgramGroupEntity> {
            return execute(
                call = service.getProgramGroups(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11",
                    mode = mode
                )
            ) {
                toProgramGroups(it)
            }
        }

        // Takes no arguments from the caller. The mapper uses the same three-way split as episode
        // detail.
        override fun getRankEpisodes(): ResultCallback<RankEpisodeEntity> {
            return execute(
                call = service.getEpisodeRanking(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11"
                )
            ) {
                toRankEpisodes(it)
            }
        }

        // Renames the param's fields for the service. freeWorld becomes freeWord, genreDirectory
        // becomes genreCode and programId becomes condition, while the other fields keep their
        // names.
        override fun searchPrograms(param: SearchResultParam): ResultCallback<SearchResultEntity> {
            return execute(
                call = service.searchEpisodes(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11",
                    freeWord = param.freeWorld,
                    genreCode = param.genreDirectory,
                    condition = param.programId,
                    industryCode = param.industryCode,
                    startTime = param.startTime,
                    endTime = param.endTime,
                    sort = param.sort,
                    sortType = param.sortType,
                    page = param.page,
                    limit = param.limit
                )
            ) {
                // toSearchResult is the only mapper that reads responseMsg, which lets a
                // circuit_open response reach the caller as its own error type.
                toSearchResult(it)
            }
        }

        // The limit is 21 when networkHandler.isEnabled is true and 20 otherwise. id, sort and
        // page come from the param.
        override fun getSerialDetail(params: SerialParam): ResultCallback<SerialDetailEntity> {
            return execute(
                call = service.getSerialDetail(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11",
                    id = params.id,
                    sort = params.sort,
                    page = params.page,
                    limit = if(networkHandler.isEnabled) 21 else 20

                )
            ) {
                // responseCode 1 is success even when the detail holds no items; any other code
                // gives EmptyListError.
                toSerialDetail(it)
            }
        }

        // No limit is sent; the page is the only caller input.
        override fun getSerialList(page: Int): ResultCallback<List<SerialEntity.Serial>> {
            return execute(
                call = service.getSerialDirectory(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11",
                    page = page,
                )
            ) {
                toSerialList(it)
            }
        }

        // Uses a fixed limit of 6, and success requires a non-empty specials list.
        override fun getSpecialList(page: Int): ResultCallback<SpecialListEntity> {
            return execute(
                call = service.getSpecialDirectory(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11",
                    page = page,
                    limit = 6
                )
            ) {
                toSpecialList(it)
            }
        }

        // Status-only check: anything but status 1000 is success.
        override fun getTopBanners(): ResultCallback<TopBanner> {
            return execute(
                call = service.getTopBanners(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11"
                )
            ) {
                toTopBanners(it)
            }
        }

        // Sends no page or limit. memberFlag comes from isMobileMember() at call time.
        override fun getTopCarousel(): ResultCallback<TopCarousel> {
            return execute(
                call = service.getCarouselForEpisodeDetail(
                    marker = "and",
                    memberFlag = if (isMobileMember()) "and" else "txid",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11"
                )
            ) {
                // Maintenance is checked before status, as in toCarousel.
                toTopCarousel(it)
            }
        }

        // Global menu request; the mapper only rejects status 1000.
        override fun getTopMenu(): ResultCallback<TopMenu> {
            return execute(
                call = service.getGlobalMenu(
                    marker = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11"
                )
            ) {
                toTopMenu(it)
            }
        }

        // Sends a fixed type "top" and the same value for marker and slug.
        override fun getTopPage(): ResultCallback<TopPage> {
            return execute(
                call = service.getTopPage(
                    marker = "and",
                    slug = "and",
                    terminal = EnvironmentRegistry.PARAMETER_TERMINAL,
                    appVersion = "4.8.11",
                    type = "top"
                )
            ) {
                // toTopPage writes the maintenance flag and message before it picks a result, so
                // the shared state is updated even when an error is returned.
                toTopPage(it)
            }
        }

        // Runs the call synchronously, logs request and body, and maps a non-null successful body with [function].
        private fun <T : Any, R> execute(call: Call<T>, function: (T) -> ResultCallback<R>): ResultCallback<R> = try {
            // Checked before the call runs, so when isSupported is false no request is sent. This
            // is the only place in this class that produces Failure.NetworkError.
            if (!networkHandler.isSupported) {
                ResultCallback.ErrorResult(Failure.NetworkError)
            } else {
                // Retrofit's execute blocks the current thread until a response or an exception
                // arrives. A Call can be executed only once, which is why each public method
                // builds a new one.
                val response = call.execute().also {
                    // Logging happens before the success check, so failed exchanges are logged
                    // too. For those the body is null, and Gson writes it as the text null. A new
                    // Gson instance is created for each request.
                    logDebug(this, call.request(), Gson().toJson(it.body()).toString())
                }
                // isSuccessful means an HTTP status from 200 to 299. A non-2xx status and a 2xx
                // status with no body both fall to EmptyError, and the error body is never read.
                if (response.isSuccessful && response.body() != null) {
                    // The non-null assertion relies on the check just above, because body()
                    // returns the same parsed object on each call. The mapper runs inside the try,
                    // so anything it throws is also caught below.
                    function(response.body()!!)
                } else {
                    ResultCallback.ErrorResult(Failure.EmptyError)
                }
            }
        } catch (t: RuntimeException) {
            // Catches RuntimeException from the call, the logging or the mapper. It is logged and
            // reduced to EmptyError, so the cause is visible only in the log.
            logError(this, t)
            ResultCallback.ErrorResult(Failure.EmptyError)
        } catch (t: IOException) {
            // IOException covers connection and read failures from the synchronous call. The
            // caller sees the same EmptyError as for an empty body.
            logError(this, t)
            ResultCallback.ErrorResult(Failure.EmptyError)
        }

        // responseCode 99999 is tested before status. For example, a body with responseCode 99999
        // and status 1000 yields MessageError with the server's message, not EmptyError.
        private fun toCarousel(it: TopCarousel): ResultCallback<TopCarousel> {
            // setMaintainMode receives true only for responseCode 99999 and false otherwise.
            // setMaintainMessage receives the message whatever its value, and both run before the
            // result is chosen.
            setMaintainMode(it.responseCode == 99999)
            setMaintainMessage(it.message)
            return when {
                it.responseCode == 99999 -> ResultCallback.ErrorResult(Failure.MessageError(it.message))
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                else -> ResultCallback.SuccessResult(it)
            }
        }

        // Same rules and side effects as toCarousel.
        private fun toCarouselDetail(it: CarouselDetailEntity): ResultCallback<CarouselDetailEntity> {
            setMaintainMode(it.responseCode == 99999)
            setMaintainMessage(it.message)
            return when {
                it.responseCode == 99999 -> ResultCallback.ErrorResult(Failure.MessageError(it.message))
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                else -> ResultCallback.SuccessResult(it)
            }
        }

        // Identical in rules and side effects to toCarouselDetail.
        private fun toCarouselDetailPage(it: CarouselDetailEntity): ResultCallback<CarouselDetailEntity> {
            setMaintainMode(it.responseCode == 99999)
            setMaintainMessage(it.message)
            return when {
                it.responseCode == 99999 -> ResultCallback.ErrorResult(Failure.MessageError(it.message))
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                else -> ResultCallback.SuccessResult(it)
            }
        }

        // status 1000 wins first. After that, responseCode 2 with entries, or responseCode 1 with
        // none, both give EmptyListError.
        private fun toCarouselList(it: CarouselListEntity): ResultCallback<CarouselListEntity> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                it.responseCode == 1 && !it.carouselDataList.isNullOrEmpty() -> ResultCallback.SuccessResult(it)
                else -> ResultCallback.ErrorResult(EmptyListError())
            }
        }

        // Same rules and side effects as toCarousel, applied to the getTopCarousel result.
        private fun toTopCarousel(it: TopCarousel): ResultCallback<TopCarousel> {
            setMaintainMode(it.responseCode == 99999)
            setMaintainMessage(it.message)
            return when {
                it.responseCode == 99999 -> ResultCallback.ErrorResult(Failure.MessageError(it.message))
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                else -> ResultCallback.SuccessResult(it)
            }

        }

        // Ignores responseCode. A body with status 200 and one caster succeeds whatever its code.
        private fun toCasterList(it: CasterListEntity): ResultCallback<CasterListEntity> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                !it.list.isNullOrEmpty() -> ResultCallback.SuccessResult(it)
                else -> ResultCallback.ErrorResult(EmptyListError())
            }
        }

        // Returns success for any body, without examining status or responseCode.
        private fun toCasterDetail(it: CasterDetailEntity): ResultCallback<CasterDetailEntity> {
            return ResultCallback.SuccessResult(it)
        }

        // Status 1000 and any responseCode other than 1 both produce the same EmptyError.
        private fun toChatUser(it: ChatUserEntity): ResultCallback<ChatUserEntity> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                it.responseCode == 1 -> ResultCallback.SuccessResult(it)
                else -> ResultCallback.ErrorResult(Failure.EmptyError)
            }
        }

        // Same rules as toChatUser, used for posted chat actions.
        private fun toChatInfo(it: ChatInfoEntity): ResultCallback<ChatInfoEntity> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                it.responseCode == 1 -> ResultCallback.SuccessResult(it)
                else -> ResultCallback.ErrorResult(Failure.EmptyError)
            }
        }

        // Same rules as toChatUser, used for posted comments.
        private fun toChatInfoSummary(it: ChatInfoEntity): ResultCallback<ChatInfoEntity> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                it.responseCode == 1 -> ResultCallback.SuccessResult(it)
                else -> ResultCallback.ErrorResult(Failure.EmptyError)
            }
        }

        // Same rules as toChatUser, used for the chat status read.
        private fun toChatStatus(it: ChatInfoEntity): ResultCallback<ChatInfoEntity> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                it.responseCode == 1 -> ResultCallback.SuccessResult(it)
                else -> ResultCallback.ErrorResult(Failure.EmptyError)
            }
        }

        // status 1000 gives EmptyError and responseCode 1 gives success. Any other code gives
        // DownloadUrlError, so callers can react to a refused download separately.
        private fun toDownloadUrl(it: DownloadUrlEntity): ResultCallback<DownloadUrlEntity> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                it.responseCode == 1 -> ResultCallback.SuccessResult(it)
                else -> ResultCallback.ErrorResult(DownloadUrlError())
            }
        }

        // Wraps any parsed body as success, without examining status or responseCode.
        private fun toDownloadable(it: DownloadableEntity): ResultCallback<DownloadableEntity> {
            return ResultCallback.SuccessResult(it)
        }

        // status is tested first, so status 1000 with responseCode 6 gives EmptyError. With
        // another status, code 6 gives MaintenanceError, code 1 gives success and, for example,
        // code 0 gives NotFoundError.
        private fun toEpisodeDetail(it: EpisodeDetailEntity): ResultCallback<EpisodeDetailEntity> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                it.responseCode == 6 -> ResultCallback.ErrorResult(MaintenanceError())
                it.responseCode == 1 -> ResultCallback.SuccessResult(it)
                else -> ResultCallback.ErrorResult(NotFoundError())
            }
        }

        // Success needs both responseCode 1 and a non-empty episodes list.
        private fun toEpisodeList(it: EpisodeListEntity): ResultCallback<EpisodeListEntity> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                it.responseCode == 1 && !it.episodes.isNullOrEmpty() -> ResultCallback.SuccessResult(it)
                else -> ResultCallback.ErrorResult(EmptyListError())
            }
        }

        // Same rules as toEpisodeList, used by getEpisodes.
        private fun toEpisodeListByProgram(it: EpisodeListEntity): ResultCallback<EpisodeListEntity> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                it.responseCode == 1 && !it.episodes.isNullOrEmpty() -> ResultCallback.SuccessResult(it)
                else -> ResultCallback.ErrorResult(EmptyListError())
            }
        }

        // Same list rule applied to EpisodeListEventEntity's episodes.
        private fun toEpisodeListEvent(it: EpisodeListEventEntity): ResultCallback<EpisodeListEventEntity> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                it.responseCode == 1 && !it.episodes.isNullOrEmpty() -> ResultCallback.SuccessResult(it)
                else -> ResultCallback.ErrorResult(EmptyListError())
            }
        }

        // Accepts responseCode 1 with no list check, unlike the other episode mappers.
        private fun toEpisodeInfo(it: EpisodeListEntity): ResultCallback<EpisodeListEntity> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                it.responseCode == 1 -> ResultCallback.SuccessResult(it)
                else -> ResultCallback.ErrorResult(EmptyListError())
            }
        }

        // responseCode 1 is success; any other code gives EmptyListError even though this is a
        // detail response.
        private fun toEventDetail(it: EventDetailEntity): ResultCallback<EventDetailEntity> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                it.responseCode == 1 -> ResultCallback.SuccessResult(it)
                else -> ResultCallback.ErrorResult(EmptyListError())
            }
        }

        // Success depends on list content only; responseCode is not read.
        private fun toEventList(it: EventListEntity): ResultCallback<EventListEntity> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                !it.list.isNullOrEmpty() -> ResultCallback.SuccessResult(it)
                else -> ResultCallback.ErrorResult(EmptyListError())
            }
        }

        // The success value is the non-empty latestItems list itself, taken out of the entity.
        private fun toLatestList(it: LatestListEntity): ResultCallback<List<LatestListEntity.NewsDetail>?> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                !it.latestItems.isNullOrEmpty() -> ResultCallback.SuccessResult(it.latestItems)
                else -> ResultCallback.ErrorResult(EmptyListError())
            }
        }

        // Same rules as toLatestList, used for the widget request.
        private fun toLatestItems(it: LatestListEntity): ResultCallback<List<LatestListEntity.NewsDetail>?> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                !it.latestItems.isNullOrEmpty() -> ResultCallback.SuccessResult(it.latestItems)
                else -> ResultCallback.ErrorResult(EmptyListError())
            }
        }

        // Any responseCode other than 1 gives ProgramError.
        private fun toLiveProgram(it: LiveProgramEntity): ResultCallback<LiveProgramEntity> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                it.responseCode == 1 -> ResultCallback.SuccessResult(it)
                else -> ResultCallback.ErrorResult(ProgramError())
            }
        }

        // Same three-way split as toEpisodeDetail: 6 is maintenance, 1 is success, anything else
        // is NotFoundError.
        private fun toLiveProgramDetail(it: LiveProgramDetailEntity): ResultCallback<LiveProgramDetailEntity> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                it.responseCode == 6 -> ResultCallback.ErrorResult(MaintenanceError())
                it.responseCode == 1 -> ResultCallback.SuccessResult(it)
                else -> ResultCallback.ErrorResult(NotFoundError())
            }
        }

        // Same rules as toLiveProgram.
        private fun toLiveProgramList(it: LiveProgramEntity): ResultCallback<LiveProgramEntity> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                it.responseCode == 1 -> ResultCallback.SuccessResult(it)
                else -> ResultCallback.ErrorResult(ProgramError())
            }
        }

        // Only status 1000 is rejected.
        private fun toMosateBanners(it: MosateBannerEntity): ResultCallback<MosateBannerEntity> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                else -> ResultCallback.SuccessResult(it)
            }
        }

        // responseCode 1 is success; other codes give EmptyListError.
        private fun toNewsDetail(it: NewsDetailEntity): ResultCallback<NewsDetailEntity> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                it.responseCode == 1 -> ResultCallback.SuccessResult(it)
                else -> ResultCallback.ErrorResult(EmptyListError())
            }
        }

        // Only status 1000 is rejected; everything else is success.
        private fun toTopBanners(it: TopBanner): ResultCallback<TopBanner> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                else -> ResultCallback.SuccessResult(it)
            }
        }

        // Records the maintenance state and message, but unlike the carousel and top page mappers
        // it never returns MessageError.
        private fun toNotices(it: NoticeListEntity): ResultCallback<NoticeListEntity> {
            setMaintainMode(it.responseCode == 99999)
            setMaintainMessage(it.message)
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                else -> ResultCallback.SuccessResult(it)
            }
        }

        // Only status 1000 is rejected.
        private fun toPickups(it: PickupEntity): ResultCallback<PickupEntity> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                else -> ResultCallback.SuccessResult(it)
            }
        }

        // Reads cornerData through entity, so success needs responseCode 1 and at least one
        // corner.
        private fun toPremiumList(it: PremiumListEntity): ResultCallback<PremiumListEntity> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                it.responseCode == 1 && !it.entity.cornerData.isNullOrEmpty() -> ResultCallback.SuccessResult(it)
                else -> ResultCallback.ErrorResult(EmptyListError())
            }
        }

        // Same rules as toPremiumList, applied to PremiumPageEntity.
        private fun toPremiumPage(it: PremiumPageEntity): ResultCallback<PremiumPageEntity> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                it.responseCode == 1 && !it.entity.cornerData.isNullOrEmpty() -> ResultCallback.SuccessResult(it)
                else -> ResultCallback.ErrorResult(EmptyListError())
            }
        }

        // Any responseCode other than 1 gives ProgramError.
        private fun toPrograms(it: ProgramEntity): ResultCallback<ProgramEntity> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                it.responseCode == 1 -> ResultCallback.SuccessResult(it)
                else -> ResultCallback.ErrorResult(ProgramError())
            }
        }

        // A failed code and an empty programGroup both give ProgramError rather than
        // EmptyListError.
        private fun toProgramGroups(it: ProgramGroupEntity): ResultCallback<ProgramGroupEntity> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                it.responseCode == 1 && !it.programGroup.isNullOrEmpty() -> ResultCallback.SuccessResult(it)
                else -> ResultCallback.ErrorResult(ProgramError())
            }
        }

        // Same three-way split as toEpisodeDetail.
        private fun toRankEpisodes(it: RankEpisodeEntity): ResultCallback<RankEpisodeEntity> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                it.responseCode == 6 -> ResultCallback.ErrorResult(MaintenanceError())
                it.responseCode == 1 -> ResultCallback.SuccessResult(it)
                else -> ResultCallback.ErrorResult(NotFoundError())
            }
        }

        // Status 1000 is split by responseMsg. Exactly circuit_open or circuit_open_half gives
        // CircuitOpenError, and any other message gives GenericError. For example, status 1000
        // with responseMsg "timeout" gives GenericError.
        private fun toSearchResult(it: SearchResultEntity): ResultCallback<SearchResultEntity> {
            return when {
                it.status == 1000 -> if (it.responseMsg == "circuit_open" || it.responseMsg == "circuit_open_half")
                    ResultCallback.ErrorResult(CircuitOpenError())
                else ResultCallback.ErrorResult(GenericError())

                // With status not 1000, only responseCode 1 succeeds; every other code gives
                // GenericError.
                it.responseCode == 1 -> ResultCallback.SuccessResult(it)
                else -> ResultCallback.ErrorResult(GenericError())
            }
        }

        // responseCode 1 is success; any other code gives EmptyListError.
        private fun toSerialDetail(it: SerialDetailEntity): ResultCallback<SerialDetailEntity> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                it.responseCode == 1 -> ResultCallback.SuccessResult(it)
                else -> ResultCallback.ErrorResult(EmptyListError())
            }
        }

        // The success value is the Serial list unwrapped from the entity, and it must be
        // non-empty.
        private fun toSerialList(it: SerialEntity): ResultCallback<List<SerialEntity.Serial>> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                !it.list.isNullOrEmpty() -> ResultCallback.SuccessResult(it.list)
                else -> ResultCallback.ErrorResult(EmptyListError())
            }
        }

        // Success depends only on specials having entries.
        private fun toSpecialList(it: SpecialListEntity): ResultCallback<SpecialListEntity> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                !it.specials.isNullOrEmpty() -> ResultCallback.SuccessResult(it)
                else -> ResultCallback.ErrorResult(EmptyListError())
            }
        }

        // Only status 1000 is rejected.
        private fun toTopMenu(it: TopMenu): ResultCallback<TopMenu> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                else -> ResultCallback.SuccessResult(it)
            }
        }

        // Same rules and side effects as toCarousel. A 99999 response also stores the message
        // through setMaintainMessage before returning it as MessageError.
        private fun toTopPage(it: TopPage): ResultCallback<TopPage> {
            setMaintainMode(it.responseCode == 99999)
            setMaintainMessage(it.message)
            return when {
                it.responseCode == 99999 -> ResultCallback.ErrorResult(Failure.MessageError(it.message))
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                else -> ResultCallback.SuccessResult(it)
            }
        }

        // Success depends only on list content; responseCode is not read.
        private fun toArticleDetail(it: ArticleDetailEntity): ResultCallback<ArticleDetailEntity> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                !it.list.isNullOrEmpty() -> ResultCallback.SuccessResult(it)
                else -> ResultCallback.ErrorResult(EmptyListError())
            }
        }

        // Same rule as toArticleDetail: status 1000 gives EmptyError, a non-empty list gives
        // success, anything else gives EmptyListError.
        private fun toArticleList(it: ArticleListEntity): ResultCallback<ArticleListEntity> {
            return when {
                it.status == 1000 -> ResultCallback.ErrorResult(Failure.EmptyError)
                !it.list.isNullOrEmpty() -> ResultCallback.SuccessResult(it)
                else -> ResultCallback.ErrorResult(EmptyListError())
            }
        }
    }
}
