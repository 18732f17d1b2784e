package jp.co.fendevo.webapi.v4.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Carousel情報を定義するクラス.
 */
data class TopCarousel(
        @Expose @SerializedName("response_code") var responseCode: Int,
        @Expose @SerializedName("status") var status: Int,
        @Expose @SerializedName("message") var message: String?,
        @Expose @SerializedName("total_count") var totalCount: Int,
        @Expose @SerializedName("limit") var limit: Int,
        @Expose @SerializedName("page") var page: Int,
        @Expose @SerializedName("premium_info") var premiumInfo: PremiumInfo?,
        @Expose @SerializedName("data") var topData: List<Data>?) {

    /**
     * Carousel情報（詳細）を定義するクラス
     *
     * @property specifiationType Int?
     * @property dispGenreId Int?
     * @property cornerId Int?
     * @property specialId Int?
     */
    data class CarouselDetail(
            @SerializedName("specifiation_type") var specifiationType: Int? = null,
            @SerializedName("display_order") var displayOrder: Int? = null,
            @SerializedName("order_no") var orderNo: String? = null,
            @SerializedName("carousel_id") var carouselId: Int? = null,
            @SerializedName("carousel_name") var carouselName: String? = null,
            @SerializedName("update_time") var updateTime: String? = null,
            @SerializedName("view_all") var viewAll: Int? = null,
            @SerializedName("view_all_path") var viewAllPath: String? = null,
            @SerializedName("freeuser_flag") var freeuserFlag: Int? = null,
            @SerializedName("membership1") var membership1: Int? = null,
            @SerializedName("membership2") var membership2: Int? = null,
            @SerializedName("recommend") var recommend: Int? = null,
            @SerializedName("ranking") var ranking: Int? = null,
            @SerializedName("disp_genre_id") var dispGenreId: Int? = null,
            @SerializedName("program_id") var programId: Int? = null,
            @SerializedName("program_folder") var programFolder: String? = null,
            @SerializedName("corner_folder") var cornerFolder: String? = null,
            @SerializedName("corner_id") var cornerId: Int? = null,
            @SerializedName("special_id") var specialId: Int? = null,
            @SerializedName("serial_id") var serialId: Int? = null,
            @SerializedName("app_carousel_id") var appCarouselId: Int? = null)

    /**
     * Carousel情報を定義するクラス.
     *
     * @property carouselDetail CarouselDetail?
     * @property episodeList List<EpisodeDetail>?
     */
    data class Data(
            @SerializedName("carousel_detail") var carouselDetail: CarouselDetail?,
            @SerializedName("episode_list") var episodeList: List<EpisodeDetail>?)

    /**
     * Premium情報を定義するクラス.
     *
     * @property nmsPremiumId Int
     * @property nmsPremiumUrl String?
     */
    data class PremiumInfo(
            @Expose @SerializedName("nms_premium_id") var nmsPremiumId: Int,
            @Expose @SerializedName("nms_premium_url") var nmsPremiumUrl: String?)
}
