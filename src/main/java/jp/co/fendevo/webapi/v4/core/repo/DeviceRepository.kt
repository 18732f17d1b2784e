/*
 * Exposes the content endpoints of ApiService (top page, carousels, episodes, casters, news,
 * events, chat, downloads and search) through a class that implements that interface. A caller's
 * call goes to an override, then through api() to a Retrofit proxy built on first use. The
 * override returns that proxy's Call without running it. The lazily held proxy is the only state,
 * and one proxy serves every method of an instance. Only getProgramEpisodes makes a choice of its
 * own, sending "corner" requests to a different endpoint.
 */
package jp.co.fendevo.webapi.v4.core.repo

import apiclient.ApiClientHolder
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
import retrofit2.Call

/**
 * Same pass-through pattern as CarrierRepository, for ApiService. Every method except getProgramEpisodes
 * forwards its arguments unchanged and in the same order.
 */
class DeviceRepository : ApiService {

    /**
     * Built on the first call to any override. Kotlin's default lazy is synchronized, so
     * concurrent first calls on one instance share a single proxy. Each DeviceRepository instance
     * builds its own.
     */
    private val apiLazy by lazy { createApi() }

    /**
     * Retrofit turns ApiService's annotated methods into a working implementation. It is called
     * only from the lazy initializer above.
     */
    private fun createApi(): ApiService {
        return ApiClientHolder.instance.retrofit().create(ApiService::class.java)
    }

    /**
     * Every override, including both branches of getProgramEpisodes, reaches the proxy only
     * through this method.
     */
    private fun api(): ApiService {
        return apiLazy
    }

    /**
     * marker and slug are both String and come first, so swapping them compiles but sends a
     * different request.
     */
    override fun getTopPage(marker: String, slug: String, terminal: String, appVersion: String?, type: String): Call<TopPage> {
        return api().getTopPage(marker, slug, terminal, appVersion, type)
    }

    /**
     * Every parameter is nullable and nulls go on unchanged; how Retrofit sends a null depends on
     * each parameter's annotation in ApiService.
     */
    override fun getEpisodeRanking(marker: String?, terminal: String?, appVersion: String?): Call<RankEpisodeEntity> {
        return api().getEpisodeRanking(marker, terminal, appVersion)
    }

    /**
     * token is the only nullable argument; broadcastId leads, ahead of the common values.
     */
    override fun getDownloadUrl(broadcastId: Int, marker: String, terminal: String, appVersion: String, token: String?): Call<DownloadUrlEntity> {
        return api().getDownloadUrl(broadcastId, marker, terminal, appVersion, token)
    }

    /**
     * id and limit are adjacent Ints, so their order must follow ApiService exactly.
     */
    override fun getProgramCarouselEpisodes(marker: String?, terminal: String?, appVersion: String?, id: Int, limit: Int, sort: String?): Call<CarouselListEntity> {
        return api().getProgramCarouselEpisodes(marker, terminal, appVersion, id, limit, sort)
    }

    /**
     * Four Ints in a row: getCasters(m, t, a, 1, 2, 20, 1) sends mode 1, sort 2, limit 20 and page
     * 1, and any swap among them still compiles.
     */
    override fun getCasters(marker: String, terminal: String, appVersion: String?, mode: Int, sort: Int, limit: Int, page: Int): Call<CasterListEntity> {
        return api().getCasters(marker, terminal, appVersion, mode, sort, limit, page)
    }

    /**
     * page comes before limit here, the reverse of getCasters.
     */
    override fun getTopCarousel(marker: String, memberFlag: String, terminal: String, appVersion: String?, page: Int, limit: Int, type: String): Call<TopCarousel> {
        return api().getTopCarousel(marker, memberFlag, terminal, appVersion, page, limit, type)
    }

    /**
     * Here sort sits before limit and page, unlike in getSerialDetail. id, limit and page are
     * all Int, so a reordered argument changes the request without a compile error.
     */
    override fun getSpecialDetail(marker: String?, terminal: String?, appVersion: String?, id: Int, sort: String?, limit: Int, page: Int): Call<EpisodeListEntity> {
        return api().getSpecialDetail(marker, terminal, appVersion, id, sort, limit, page)
    }

    /**
     * broadcastId is the only non-null argument.
     */
    override fun getChatInfo(marker: String?, terminal: String?, appVersion: String?, broadcastId: Int): Call<ChatInfoEntity> {
        return api().getChatInfo(marker, terminal, appVersion, broadcastId)
    }

    override fun getGlobalMenu(marker: String, terminal: String, appVersion: String?): Call<TopMenu> {
        return api().getGlobalMenu(marker, terminal, appVersion)
    }

    /**
     * marker must be non-null, but terminal, appVersion and time may be null.
     */
    override fun getNewLiveNotifications(marker: String, terminal: String?, appVersion: String?, time: String?): Call<LiveProgramEntity> {
        return api().getNewLiveNotifications(marker, terminal, appVersion, time)
    }

    /**
     * Only id (the regular program id) accepts null; programId is a plain Int.
     */
    override fun getLiveProgramDetail(programId: Int, id: Int?, marker: String?, terminal: String?, appVersion: String?): Call<LiveProgramDetailEntity> {
        return api().getLiveProgramDetail(programId, id, marker, terminal, appVersion)
    }

    /**
     * Takes a result size but no page.
     */
    override fun getMosatePremium(marker: String?, terminal: String?, appVersion: String?, limit: Int): Call<PremiumListEntity> {
        return api().getMosatePremium(marker, terminal, appVersion, limit)
    }

    override fun getSerialDirectory(marker: String, terminal: String, appVersion: String?, page: Int): Call<SerialEntity> {
        return api().getSerialDirectory(marker, terminal, appVersion, page)
    }

    /**
     * id comes first, and all four arguments are non-null, appVersion included.
     */
    override fun getArticleDetail(id: String, marker: String, terminal: String, appVersion: String): Call<ArticleDetailEntity> {
        return api().getArticleDetail(id, marker, terminal, appVersion)
    }

    /**
     * commentId, reaction and action are three adjacent String? values, so a mix-up among them
     * compiles.
     */
    override fun postChatAction(marker: String?, terminal: String?, appVersion: String?, broadcastId: Int, commentId: String?, reaction: String?, action: String?): Call<ChatInfoEntity> {
        return api().postChatAction(marker, terminal, appVersion, broadcastId, commentId, reaction, action)
    }

    /**
     * mode is a String? here, while getCasters and getCasterDetail take an Int mode.
     */
    override fun getEpisodeListEvent(marker: String?, terminal: String?, appVersion: String?, mode: String?, sort: String?, limit: Int, page: Int): Call<EpisodeListEventEntity> {
        return api().getEpisodeListEvent(marker, terminal, appVersion, mode, sort, limit, page)
    }

    /**
     * Also the target of getProgramEpisodes when mode is "corner", so a change to this signature
     * affects that route too.
     */
    override fun getCornerEpisodes(marker: String?, terminal: String?, appVersion: String?, mode: String?, id: Int, sort: String?, limit: Int, page: Int): Call<EpisodeListEntity> {
        return api().getCornerEpisodes(marker, terminal, appVersion, mode, id, sort, limit, page)
    }

    override fun getMosateBanners(marker: String?, terminal: String?, appVersion: String?): Call<MosateBannerEntity> {
        return api().getMosateBanners(marker, terminal, appVersion)
    }

    /**
     * programId is a non-null Int, unlike the nullable programId in postChatComment.
     */
    override fun getPremiumPage(marker: String?, terminal: String?, appVersion: String?, mode: String?, programId: Int): Call<PremiumPageEntity> {
        return api().getPremiumPage(marker, terminal, appVersion, mode, programId)
    }

    /**
     * id comes first, before marker; page then limit.
     */
    override fun getCarouselDetail(id: Int, marker: String, memberFlag: String, terminal: String, appVersion: String?, page: Int, limit: Int): Call<CarouselDetailEntity> {
        return api().getCarouselDetail(id, marker, memberFlag, terminal, appVersion, page, limit)
    }

    /**
     * programId is a String? here but an Int? in postChatComment.
     */
    override fun createChatUser(marker: String?, terminal: String?, appVersion: String?, broadcastId: Int, programId: String?, userName: String?): Call<ChatUserEntity> {
        return api().createChatUser(marker, terminal, appVersion, broadcastId, programId, userName)
    }

    /**
     * Ten arguments are forwarded by position. cornerId, episodeId, limit and page are all Int, and
     * mode, broadcastDate and sort are all String?, so swapping two of them still compiles.
     */
    override fun getEpisodesByBroadcastDate(marker: String?, terminal: String?, appVersion: String?, mode: String?, cornerId: Int, broadcastDate: String?, episodeId: Int, sort: String?, limit: Int, page: Int): Call<EpisodeListEntity> {
        return api().getEpisodesByBroadcastDate(marker, terminal, appVersion, mode, cornerId, broadcastDate, episodeId, sort, limit, page)
    }

    /**
     * page sits before limit, while getSpecialDetail and getCornerEpisodes put limit first.
     */
    override fun getSerialDetail(marker: String, terminal: String, appVersion: String?, id: Int, sort: String?, page: Int, limit: Int): Call<SerialDetailEntity> {
        return api().getSerialDetail(marker, terminal, appVersion, id, sort, page, limit)
    }

    /**
     * Same order as getEvents: page, then limit.
     */
    override fun getSpecialDirectory(marker: String, terminal: String, appVersion: String?, page: Int, limit: Int): Call<SpecialListEntity> {
        return api().getSpecialDirectory(marker, terminal, appVersion, page, limit)
    }

    /**
     * All arguments are non-null; the Call carries a DownloadableEntity, not a chat or list type.
     */
    override fun postDownloadFlag(broadcastId: Int, marker: String, terminal: String, appVersion: String): Call<DownloadableEntity> {
        return api().postDownloadFlag(broadcastId, marker, terminal, appVersion)
    }

    /**
     * id leads, and mode, limit and page are adjacent Ints with sort last, so their order must
     * match ApiService.
     */
    override fun getCasterDetail(id: Int, marker: String, terminal: String, appVersion: String, mode: Int, limit: Int, page: Int, sort: String?): Call<CasterDetailEntity> {
        return api().getCasterDetail(id, marker, terminal, appVersion, mode, limit, page, sort)
    }

    /**
     * Pages by page alone, with no limit; getLatestNewsPage takes a mode and a limit instead.
     */
    override fun getLatestNews(marker: String, terminal: String, appVersion: String?, page: Int): Call<LatestListEntity> {
        return api().getLatestNews(marker, terminal, appVersion, page)
    }

    override fun getNotices(marker: String, terminal: String, appVersion: String?): Call<NoticeListEntity> {
        return api().getNotices(marker, terminal, appVersion)
    }

    /**
     * Routing depends on mode alone. The match is exact and case-sensitive, and a null mode never
     * equals "corner", so null and every other value go to getProgramEpisodes. In the "corner"
     * case the same arguments, mode included, go to getCornerEpisodes.
     */
    override fun getProgramEpisodes(marker: String?, terminal: String?, appVersion: String?, mode: String?, id: Int, sort: String?, limit: Int, page: Int): Call<EpisodeListEntity> {
        // "corner" lists are served by getCornerEpisodes
        return if (mode == "corner") {
            // mode is sent as-is, so the corner endpoint also receives the literal "corner". For
            // example, mode "corner" with id 12 calls getCornerEpisodes(..., "corner", 12, sort,
            // limit, page).
            api().getCornerEpisodes(marker, terminal, appVersion, mode, id, sort, limit, page)
        } else {
            // Reached for null, "Corner", "program" or any other value; all eight arguments go on
            // in order.
            api().getProgramEpisodes(marker, terminal, appVersion, mode, id, sort, limit, page)
        }
    }

    /**
     * mode and limit are both Int and adjacent.
     */
    override fun getLatestNewsPage(marker: String, terminal: String, appVersion: String?, mode: Int, limit: Int): Call<LatestListEntity> {
        return api().getLatestNewsPage(marker, terminal, appVersion, mode, limit)
    }

    /**
     * Same memberFlag and terminal inputs as getTopCarousel, but no page, limit or type.
     */
    override fun getCarouselForEpisodeDetail(marker: String, memberFlag: String, terminal: String, appVersion: String?): Call<TopCarousel> {
        return api().getCarouselForEpisodeDetail(marker, memberFlag, terminal, appVersion)
    }

    /**
     * Only marker is non-null; the Call carries the same type as getNewLiveNotifications.
     */
    override fun getLiveProgramMaster(marker: String, terminal: String?, appVersion: String?): Call<LiveProgramEntity> {
        return api().getLiveProgramMaster(marker, terminal, appVersion)
    }

    override fun getArticles(marker: String, terminal: String, appVersion: String?, page: Int): Call<ArticleListEntity> {
        return api().getArticles(marker, terminal, appVersion, page)
    }

    /**
     * page then limit, both Int.
     */
    override fun getEvents(marker: String, terminal: String, appVersion: String?, page: Int, limit: Int): Call<EventListEntity> {
        return api().getEvents(marker, terminal, appVersion, page, limit)
    }

    /**
     * Every parameter is nullable, with no paging.
     */
    override fun getProgramMaster(marker: String?, terminal: String?, appVersion: String?): Call<ProgramEntity> {
        return api().getProgramMaster(marker, terminal, appVersion)
    }

    /**
     * id is a String? here, unlike the Int ids of most detail methods; limit then page, with sort
     * last.
     */
    override fun getEventDetail(marker: String, terminal: String, appVersion: String?, id: String?, limit: Int, page: Int, sort: String?): Call<EventDetailEntity> {
        return api().getEventDetail(marker, terminal, appVersion, id, limit, page, sort)
    }

    override fun getTopBanners(marker: String, terminal: String, appVersion: String?): Call<TopBanner> {
        return api().getTopBanners(marker, terminal, appVersion)
    }

    /**
     * programId is an Int? that may be null, and comment may be null too.
     */
    override fun postChatComment(marker: String?, terminal: String?, appVersion: String?, broadcastId: Int, programId: Int?, comment: String?): Call<ChatInfoEntity> {
        return api().postChatComment(marker, terminal, appVersion, broadcastId, programId, comment)
    }

    /**
     * appVersion must be non-null here, unlike in most other methods.
     */
    override fun getProgramGroups(marker: String, terminal: String?, appVersion: String, mode: String?, emode: Int, limit: Int): Call<ProgramGroupEntity> {
        return api().getProgramGroups(marker, terminal, appVersion, mode, emode, limit)
    }

    /**
     * newsCategoryId is a String?, followed by limit, page, then sort, the same order as
     * getEventDetail.
     */
    override fun getNewsDetail(marker: String?, terminal: String?, appVersion: String?, newsCategoryId: String?, limit: Int, page: Int, sort: String?): Call<NewsDetailEntity> {
        return api().getNewsDetail(marker, terminal, appVersion, newsCategoryId, limit, page, sort)
    }

    /**
     * freeWord is the only non-null String among thirteen arguments.
     */
    override fun searchEpisodes(marker: String?, terminal: String?, appVersion: String?, freeWord: String, condition: String?, genreCode: String?, industryCode: String?, startTime: String?, endTime: String?, page: Int, limit: Int, sortType: String?, sort: String?): Call<SearchResultEntity> {
        return api().searchEpisodes(marker, terminal, appVersion, freeWord, condition, genreCode, industryCode, startTime, endTime, page, limit, sortType, sort)
    }

    /**
     * Same parameter list and return type as getCarouselDetail, so calling the wrong one compiles
     * without error.
     */
    override fun getFeatureCarousel(id: Int, marker: String, memberFlag: String, terminal: String, appVersion: String?, page: Int, limit: Int): Call<CarouselDetailEntity> {
        return api().getFeatureCarousel(id, marker, memberFlag, terminal, appVersion, page, limit)
    }

    /**
     * slug and param are the first two Strings and there is no marker, unlike every other method
     * here.
     */
    override fun getPickup(slug: String, param: String, terminal: String, appVersion: String?): Call<PickupEntity> {
        return api().getPickup(slug, param, terminal, appVersion)
    }

    /**
     * broadcastId comes first and token last, unlike most methods here; forwarding keeps that order.
     */
    override fun getEpisodeDetail(broadcastId: Int, marker: String?, terminal: String?, appVersion: String?, token: String): Call<EpisodeDetailEntity> {
        return api().getEpisodeDetail(broadcastId, marker, terminal, appVersion, token)
    }

}
