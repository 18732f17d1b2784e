/*
 * Declares the Retrofit endpoints of the web API. Each method maps to one HTTP request whose
 * relative path is resolved against the Retrofit base URL; arguments fill the @Query, @Path,
 * @Field and @Header parts, and the method returns an unexecuted Call typed to a model entity.
 * Most requests carry the same device, device_name and app_version trio. A nullable argument that
 * is null is left out of the request, while non-null Int arguments such as page and limit are
 * always sent. Several methods share one path and differ only in their parameters or in the entity
 * the response is parsed into.
 */
package jp.co.fendevo.webapi.v4.core.repo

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
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    /**
     * Shares the cache/top-page path with getTopCarousel; this variant sends no page or limit and
     * parses the body as TopPage.
     */
    @GET("cache/top-page")
    fun getTopPage(
            @Query("device") device: String,
            @Query("platform") platform: String,
            @Query("device_name") terminal: String,
            @Query("app_version") apkv: String?,
            @Query("mode") mode: String): Call<TopPage>

    /**
     * Uses the same path as getTopPage but adds page and limit and parses into TopCarousel. Query
     * keys follow declaration order: with apkv null, page 2 and limit 10, the query is device,
     * platform, device_name, page=2, limit=10, mode, and app_version is omitted.
     */
    @GET("cache/top-page")
    fun getTopCarousel(
            @Query("device") device: String,
            @Query("platform") platform: String,
            @Query("device_name") terminal: String,
            @Query("app_version") apkv: String?,
            @Query("page") page: Int,
            @Query("limit") limit: Int,
            @Query("mode") mode: String): Call<TopCarousel>

    /**
     * Unlike the top-page calls, this request sends no platform parameter.
     */
    @GET("menu/global")
    fun getGlobalMenu(
            @Query("device") device: String,
            @Query("device_name") terminal: String,
            @Query("app_version") apkv: String?): Call<TopMenu>

    /**
     * The id fills the {id} path segment. Here apkv is non-null, so app_version is always sent,
     * and a null sort is omitted. The Int mode is sent under the episode_mode key, not mode.
     */
    @GET("caster/{id}")
    fun getCasterDetail(
            @Path("id") id: Int,
            @Query("device") device: String ,
            @Query("device_name") terminal: String,
            @Query("app_version") apkv: String,
            @Query("episode_mode") mode: Int,
            @Query("limit") limit: Int,
            @Query("page") page: Int,
            @Query("sort") sort: String?): Call<CasterDetailEntity>

    /**
     * Here sort is a non-null Int and always sent, unlike the nullable String sort of
     * getCasterDetail.
     */
    @GET("caster")
    fun getCasters(
            @Query("device") device: String,
            @Query("device_name") terminal: String,
            @Query("app_version") apkv: String?,
            @Query("episode_mode") mode: Int,
            @Query("sort") sort: Int,
            @Query("limit") limit: Int,
            @Query("page") page: Int
    ): Call<CasterListEntity>

    /**
     * Only free_world, page and limit are guaranteed. Every other argument, including device, is
     * nullable and dropped when null, so a call with only freeWorld set sends just free_world,
     * page and limit.
     */
    @GET("search")
    fun searchEpisodes(
            @Query("device") carrier: String?,
            @Query("device_name") terminal: String?,
            @Query("app_version") apkv: String?,
            @Query("free_world") freeWorld: String,
            @Query("program_id") programId: String?,
            @Query("genre_directory") genreDirectory: String?,
            @Query("industry_code") industryCode: String?,
            @Query("start_time") startTime: String?,
            @Query("end_time") endTime: String?,
            @Query("page") page: Int,
            @Query("limit") limit: Int,
            @Query("sort_type") sortType: String?,
            @Query("sort") sort: String?): Call<SearchResultEntity>

    /**
     * Takes no paging parameters; all three arguments are nullable, so passing three nulls
     * requests episode/rank with no query string.
     */
    @GET("episode/rank")
    fun getEpisodeRanking(
            @Query("device") device: String?,
            @Query("device_name") terminal: String?,
            @Query("app_version") apkv: String?): Call<RankEpisodeEntity>

    /**
     * One of several methods on the episode path; this one sends mode, sort, limit and page with
     * no program or corner filter, and parses into EpisodeListEventEntity.
     */
    @GET("episode")
    fun getEpisodeListEvent(
            @Query("device") device: String?,
            @Query("device_name") terminal: String?,
            @Query("app_version") apkv: String?,
            @Query("mode") mode: String?,
            @Query("sort") sort: String?,
            @Query("limit") limit: Int,
            @Query("page") page: Int
    ): Call<EpisodeListEventEntity>

    @POST("download-flag")
    fun postDownloadFlag(
            @Query("episode_id") id: Int,
            @Query("platform") carrier: String,
            @Query("device_name") terminal: String,
            @Query("app_version") apkv: String
    ): Call<DownloadableEntity>

    /**
     * A null actoken leaves out the authorization header entirely. A non-null value is sent as
     * given, so any scheme prefix must already be part of the string.
     */
    @GET("download-url")
    fun getDownloadUrl(
            @Query("episode_id") id: Int,
            @Query("platform") carrier: String,
            @Query("device_name") terminal: String,
            @Query("app_version") apkv: String,
            @Header("authorization") actoken: String?
    ): Call<DownloadUrlEntity>

    /**
     * Only device is required; a null time drops the time parameter.
     */
    @GET("notifications/new-live")
    fun getNewLiveNotifications(
            @Query("device") device: String,
            @Query("device_name") terminal: String?,
            @Query("app_version") apkv: String?,
            @Query("time") time: String?
    ): Call<LiveProgramEntity>

    /**
     * jwt is a non-null String, so the authorization header is always attached, unlike
     * getDownloadUrl where it is optional; the episodeId argument fills {id}.
     */
    @GET("episode/{id}")
    fun getEpisodeDetail(
            @Path("id") episodeId: Int,
            @Query("device") carrier: String?,
            @Query("device_name") terminal: String?,
            @Query("app_version") apkv: String?,
            @Header("authorization") jwt: String
    ): Call<EpisodeDetailEntity>

    /**
     * The episodeId argument fills {id}; a null regularId drops live_regular_program_id from the
     * query.
     */
    @GET("program/new-live-video/{id}")
    fun getLiveProgramDetail(
            @Path("id") episodeId: Int,
            @Query("live_regular_program_id") regularId: Int?,
            @Query("device") device: String?,
            @Query("device_name") terminal: String?,
            @Query("app_version") apkv: String?
    ): Call<LiveProgramDetailEntity>

    /**
     * Returns the same LiveProgramEntity type as getNewLiveNotifications, but from a different
     * path and without a time parameter.
     */
    @GET("program/new-live-program-master")
    fun getLiveProgramMaster(
            @Query("device") device: String,
            @Query("device_name") terminal: String?,
            @Query("app_version") apkv: String?
    ): Call<LiveProgramEntity>

    /**
     * live_episode_id is a non-null Int and always sent; the other three parameters are dropped
     * when null.
     */
    @GET("chat/info")
    fun getChatInfo(
        @Query("device") carrier: String?,
        @Query("device_name") terminal: String?,
        @Query("app_version") apkv: String?,
        @Query("live_episode_id") episodeId : Int
    ): Call<ChatInfoEntity>

    /**
     * Form-encoded POST: the arguments go into the request body, and null fields are left out.
     * Because live_episode_id is a non-null Int, the body always holds at least that field.
     */
    @FormUrlEncoded
    @POST("chat/user/create")
    fun createChatUser(
            @Field("device") carrier: String?,
            @Field("device_name") terminal: String?,
            @Field("app_version") apkv: String?,
            @Field("live_episode_id") episodeId : Int,
            @Field("user_id") userId: String?,
            @Field("user_name") userName: String?
    ): Call<ChatUserEntity>

    /**
     * Returns ChatInfoEntity, the same type as getChatInfo; a null programId leaves
     * live_program_id out of the form body.
     */
    @FormUrlEncoded
    @POST("chat/comment")
    fun postChatComment(
        @Field("device") carrier: String?,
        @Field("device_name") terminal: String?,
        @Field("app_version") apkv: String?,
        @Field("live_episode_id") episodeId : Int,
        @Field("live_program_id") programId: Int?,
        @Field("content") content: String?
    ): Call<ChatInfoEntity>

    /**
     * Names the target comment by comment_id and sends content and action as separate form fields;
     * any of the three that is null is omitted.
     */
    @FormUrlEncoded
    @POST("chat/action")
    fun postChatAction(
        @Field("device") carrier: String?,
        @Field("device_name") terminal: String?,
        @Field("app_version") apkv: String?,
        @Field("live_episode_id") episodeId : Int,
        @Field("comment_id") commentId: String?,
        @Field("content") content: String?,
        @Field("action") action: String?
    ): Call<ChatInfoEntity>

    /**
     * Here the id goes in the query string rather than the path, and sort is nullable.
     */
    @GET("special/detail")
    fun getSpecialDetail(
            @Query("device") device: String?,
            @Query("device_name") terminal: String?,
            @Query("app_version") apkv: String?,
            @Query("id") id: Int,
            @Query("sort") sort: String?,
            @Query("limit") limit: Int,
            @Query("page") page: Int): Call<EpisodeListEntity>

    /**
     * The limit is sent under the episode_limit key rather than limit, as in getEvents and
     * getLatestNewsPage.
     */
    @GET("special/directory")
    fun getSpecialDirectory(
            @Query("device") device: String,
            @Query("device_name") terminal: String,
            @Query("app_version") apkv: String?,
            @Query("page") page: Int,
            @Query("episode_limit") limit: Int
    ): Call<SpecialListEntity>

    @GET("serialize/directory?mode=detail")
    fun getSerialDirectory(
            @Query("device") device: String,
            @Query("device_name") terminal: String,
            @Query("app_version") apkv: String?,
            @Query("page") page: Int
    ): Call<SerialEntity>

    /**
     * page comes before limit in this signature, the reverse of getSpecialDetail, so positional
     * callers must match this order.
     */
    @GET("serialize/detail")
    fun getSerialDetail(
            @Query("device") device: String,
            @Query("device_name") terminal: String,
            @Query("app_version") apkv: String?,
            @Query("id") id: Int,
            @Query("sort") sort: String?,
            @Query("page") page: Int,
            @Query("limit") limit: Int
    ): Call<SerialDetailEntity>

    /**
     * All three arguments are nullable, so none of the parameters is required.
     */
    @GET("mosate/banners")
    fun getMosateBanners(
            @Query("device") carrier: String?,
            @Query("device_name") terminal: String?,
            @Query("app_version") apkv: String?): Call<MosateBannerEntity>

    /**
     * The id goes in the path here, while getFeatureCarousel sends its id as a query parameter;
     * both parse into CarouselDetailEntity.
     */
    @GET("carousel/{id}")
    fun getCarouselDetail(
            @Path("id") id: Int,
            @Query("device") device: String,
            @Query("platform") platform: String,
            @Query("device_name") terminal: String,
            @Query("app_version") apkv: String?,
            @Query("page") page: Int,
            @Query("limit") limit: Int
    ): Call<CarouselDetailEntity>

    /**
     * programId and limit are always sent; a null sort is omitted.
     */
    @GET("program/carousel-episode")
    fun getProgramCarouselEpisodes(
            @Query("device") device: String?,
            @Query("device_name") terminal: String?,
            @Query("app_version") apkv: String?,
            @Query("program_id") programId: Int,
            @Query("limit") limit: Int,
            @Query("sort") sort: String?
    ): Call<CarouselListEntity>

    /**
     * Parses into TopCarousel, the same type as getTopCarousel, but sends no paging parameters.
     */
    @GET("carousel/for-episode-detail")
    fun getCarouselForEpisodeDetail(
        @Query("device") device: String,
        @Query("platform") platform: String,
        @Query("device_name") terminal: String,
        @Query("app_version") apkv: String?

    ): Call<TopCarousel>

    @GET("feature")
    fun getFeatureCarousel(
        @Query("id") id: Int,
        @Query("device") device: String,
        @Query("platform") platform: String,
        @Query("device_name") terminal: String,
        @Query("app_version") apkv: String?,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Call<CarouselDetailEntity>

    @GET("notification")
    fun getNotices(
            @Query("device") device: String,
            @Query("device_name") terminal: String,
            @Query("app_version") apkv: String?): Call<NoticeListEntity>

    /**
     * Shares episode/latest-news with getLatestNewsPage; this variant sends no episode_limit.
     */
    @GET("episode/latest-news")
    fun getLatestNews(
            @Query("device") device: String,
            @Query("device_name") terminal: String,
            @Query("app_version") apkv: String?,
            @Query("episode_mode") mode: Int): Call<LatestListEntity>

    /**
     * Same path and entity as getLatestNews, plus episode_limit; for example, emode 1 and limit 5
     * add episode_mode=1 and episode_limit=5 to the query.
     */
    @GET("episode/latest-news")
    fun getLatestNewsPage(
            @Query("device") device: String,
            @Query("device_name") terminal: String,
            @Query("app_version") apkv: String?,
            @Query("episode_mode") emode: Int,
            @Query("episode_limit") limit: Int): Call<LatestListEntity>

    @GET("rich-pick-up")
    fun getPickup(
            @Query("device") device: String,
            @Query("platform") platform: String,
            @Query("device_name") terminal: String,
            @Query("app_version") apkv: String?): Call<PickupEntity>

    /**
     * A null newsCategoryId drops the news_category_id filter, while limit and page are always
     * sent.
     */
    @GET("episode/latest-news/detail")
    fun getNewsDetail(
            @Query("device") carrier: String?,
            @Query("device_name") terminal: String?,
            @Query("app_version") apkv: String?,
            @Query("news_category_id") newsCategoryId: String?,
            @Query("limit") limit: Int,
            @Query("page") page: Int,
            @Query("sort") sort: String?
    ): Call<NewsDetailEntity>

    // 特集記事　一覧
    @GET("caster/app/reading-page")
    fun getArticles(
            @Query("device") device: String,
            @Query("device_name") terminal: String,
            @Query("app_version") apkv: String?,
            @Query("page") page: Int
    ): Call<ArticleListEntity>

    // 特集記事　詳細
    @GET("reading-page/{id}")
    fun getArticleDetail(
            @Path("id") id: String,
            @Query("device") device: String,
            @Query("device_name") terminal: String,
            @Query("app_version") apkv: String
    ): Call<ArticleDetailEntity>

    @GET("spom")
    fun getTopBanners(
            @Query("device") device: String,
            @Query("device_name") terminal: String,
            @Query("app_version") apkv: String?): Call<TopBanner>

    // イベント一覧
    @GET("event")
    fun getEvents(
            @Query("device") device: String,
            @Query("device_name") terminal: String,
            @Query("app_version") apkv: String?,
            @Query("page") page: Int,
            @Query("episode_limit") limit: Int
    ): Call<EventListEntity>

    // イベント詳細
    @GET("event/detail")
    fun getEventDetail(
            @Query("device") device: String,
            @Query("device_name") terminal: String,
            @Query("app_version") apkv: String?,
            @Query("event_id") eventId: String?,
            @Query("limit") limit: Int,
            @Query("page") page: Int,
            @Query("sort") sort : String?
    ): Call<EventDetailEntity>

    /**
     * Kotlin callers may omit emode and limit. Both then default to 0 and are still sent as
     * episode_mode=0 and episode_limit=0, because a non-null Int is never dropped. versionName is
     * required here.
     */
    @GET("program")
    fun getProgramGroups(
        @Query("device") device: String,
        @Query("device_name") terminal: String?,
        @Query("app_version") versionName: String,
        @Query("mode") mode: String?,
        @Query("episode_mode") emode: Int = 0,
        @Query("episode_limit") limit: Int = 0
    ): Call<ProgramGroupEntity>

    /**
     * Filters by the corner_id key even though the argument is named programId;
     * getProgramEpisodes, on the same path, sends program_id instead.
     */
    @GET("episode")
    fun getCornerEpisodes(
        @Query("device") device: String?,
        @Query("device_name") terminal: String?,
        @Query("app_version") apkv: String?,
        @Query("mode") mode: String?,
        @Query("corner_id") programId: Int,
        @Query("sort") sort: String?,
        @Query("limit") limit: Int,
        @Query("page") page: Int
    ): Call<EpisodeListEntity>

    /**
     * Same path and entity as getCornerEpisodes; only the filter key differs.
     */
    @GET("episode")
    fun getProgramEpisodes(
        @Query("device") device: String?,
        @Query("device_name") terminal: String?,
        @Query("app_version") apkv: String?,
        @Query("mode") mode: String?,
        @Query("program_id") programId: Int,
        @Query("sort") sort: String?,
        @Query("limit") limit: Int,
        @Query("page") page: Int
    ): Call<EpisodeListEntity>

    /**
     * cornerId and episodeId are non-null Ints and always sent, so a 0 still appears as
     * corner_id=0 or episode_id=0; a null broadcastDate is omitted.
     */
    @GET("episode")
    fun getEpisodesByBroadcastDate(
        @Query("device") device: String?,
        @Query("device_name") terminal: String?,
        @Query("app_version") apkv: String?,
        @Query("mode") mode: String?,
        @Query("corner_id") cornerId: Int,
        @Query("broadcast_date") broadcastDate: String?,
        @Query("episode_id") episodeId: Int,
        @Query("sort") sort: String?,
        @Query("limit") limit: Int,
        @Query("page") page: Int
    ): Call<EpisodeListEntity>

    // 番組マスタ
    @GET("program/program-master")
    fun getProgramMaster(
        @Query("device") carrier: String?,
        @Query("device_name") terminal: String?,
        @Query("app_version") apkv: String?
    ): Call<ProgramEntity>

    // もっさてプレミアム
    @GET("mosate-premium")
    fun getMosatePremium(
        @Query("device") device: String?,
        @Query("device_name") terminal: String?,
        @Query("app_version") apkv: String?,
        @Query("corner_episode_limit") cornerEpisodeLimit: Int
    ): Call<PremiumListEntity>

    /**
     * A null mode is dropped, while programId is always sent.
     */
    @GET("new-episode-list")
    fun getPremiumPage(
        @Query("device") device: String?,
        @Query("device_name") terminal: String?,
        @Query("app_version") apkv: String?,
        @Query("mode") mode: String?,
        @Query("program_id") programId: Int
    ): Call<PremiumPageEntity>
}
