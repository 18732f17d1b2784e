/*
 * Models the JSON body of a premium list response so that Gson can map it onto Kotlin objects.
 * Each property's SerializedName gives its snake_case JSON key. Expose marks the property for a
 * Gson instance that leaves out fields without that annotation. The top-level entity holds status
 * codes, header content and a Data block, and Data nests corners, events and special events.
 */
package jp.co.fendevo.webapi.v4.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson sets these properties by reflection, so a key missing from the JSON can leave a non-null
 * property holding null.
 */
data class PremiumListEntity(
    @SerializedName("status")
    @Expose
    var status: Int,
    @SerializedName("response_code")
    @Expose
    var responseCode: Int,
    @SerializedName("content_data")
    @Expose
    var contentData: ContentData,
    @SerializedName("data")
    @Expose
    var entity: Data
) {
    /**
     * followFlg is read as a JSON number rather than a boolean, so its values are Int codes.
     */
    data class ContentData(
        @SerializedName("follow_flg")
        @Expose
        var followFlg: Int,
        @SerializedName("title")
        @Expose
        var title: String,
        @SerializedName("detail")
        @Expose
        var detail: String,
        @SerializedName("header")
        @Expose
        var header: String,
        @SerializedName("thumbnail_url")
        @Expose
        var thumbnailUrl: String
    )

    /**
     * nmsBookUrl and nmsBookBannerUrl have no Expose, so a Gson built with
     * excludeFieldsWithoutExposeAnnotation skips them and leaves them null, which their nullable
     * types allow. Of the lists, only pickup is nullable.
     */
    data class Data(
        @SerializedName("nms_premium_id")
        @Expose
        var nmsPremiumId: Int,
        @SerializedName("nms_premium_url")
        @Expose
        var nmsPremiumUrl: String,
        @SerializedName("nms_premium_image_url")
        @Expose
        var nmsPremiumImageUrl: String,
        @SerializedName("nms_book_url")
        var nmsBookUrl: String?,
        @SerializedName("nms_book_banner_url")
        var nmsBookBannerUrl: String?,
        @SerializedName("premium_events")
        @Expose
        var premiumEvents: MutableList<PremiumEvent>,
        @SerializedName("pickup")
        @Expose
        var pickup: MutableList<PickupDetailEntity>?,
        @SerializedName("corner_data")
        @Expose
        var cornerData: MutableList<CornerData>,
        @SerializedName("nms_premium_special_events")
        @Expose
        var nmsPremiumSpecialEvents: NmsPremiumSpecialEvents
    ) {
        /**
         * The corner list keeps the JSON array order, because nothing here orders corners by sort.
         * cornerName is nullable, so a corner may come without a name.
         */
        data class CornerData(
            @SerializedName("corner_id")
            @Expose
            var cornerId: Int,
            @SerializedName("corner_name")
            @Expose
            var cornerName: String?,
            @SerializedName("sort")
            @Expose
            var sort: Int,
            @SerializedName("corner_episode")
            @Expose
           var cornerEpisode: MutableList<EpisodeDetail>
        )

        /**
         * nmsPremiumEventDate stays the raw JSON string because nothing here parses it as a date.
         */
        data class PremiumEvent(
            @SerializedName("nms_premium_event_header")
            @Expose
            var nmsPremiumEventHeader: String,
            @SerializedName("position")
            @Expose
            var position: Int,
            @SerializedName("nms_premium_event_title")
            @Expose
            var nmsPremiumEventTitle: String,
            @SerializedName("nms_premium_event_date")
            @Expose
            var nmsPremiumEventDate: String,
            @SerializedName("nms_premium_event_info")
            @Expose
            var nmsPremiumEventInfo: String,
            @SerializedName("nms_premium_event_thumbnail_url")
            @Expose
            var nmsPremiumEventThumbnailUrl: String
        )

        /**
         * Gson fills this nms_premium_id from the nested object, separately from the key with the
         * same name in Data.
         */
        data class NmsPremiumSpecialEvents(
            @SerializedName("nms_premium_id")
            @Expose
            var nmsPremiumId: Int,
            @SerializedName("nms_premium_title")
            @Expose
            var nmsPremiumTitle: String,
            @SerializedName("episode_list")
            @Expose
            var episodeList: MutableList<EpisodeDetail>
        )
    }
}
