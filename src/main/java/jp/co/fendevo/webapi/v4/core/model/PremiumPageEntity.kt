/*
 * Models a web API page reply as a tree that Gson builds from JSON. The top level carries the
 * status and response code, ContentData describes the page itself, and Data holds the premium
 * block plus optional corners, each with its own EpisodeDetail list. Every property binds a
 * snake_case key through @SerializedName and carries @Expose, so each one is kept when Gson
 * filters on that annotation. The classes hold no logic, and the data is read straight from the
 * fields after parsing.
 */
package jp.co.fendevo.webapi.v4.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PremiumPageEntity(
    @Expose
    @SerializedName(value = "status")
    var status: Int,
    @Expose
    @SerializedName(value = "response_code")
    var responseCode: Int,
    @Expose
    @SerializedName(value = "content_data")
    var contentData: ContentData,
    @Expose
    @SerializedName(value = "data")
    var entity: Data
) {
    /**
     * The JSON key is "data" but the property is named entity, so the Kotlin name can change
     * freely as long as the annotation value stays.
     */
    data class Data(
        @Expose
        @SerializedName("corner_data")
        var cornerData: List<CornerData>?,
        @Expose
        @SerializedName(value = "premium_data")
        var premiumData: PremiumData
    ) {
        data class PremiumData(
            @Expose
            @SerializedName(value = "nms_premium_id")
            var nmsPremiumId: Int,
            @Expose
            @SerializedName(value = "nms_premium_title")
            var nmsPremiumTitle: String?,
            @Expose
            @SerializedName(value = "nms_premium_header")
            var nmsPremiumHeader: String?,
            @Expose
            @SerializedName(value = "nms_premium_thumbnail_url")
            var nmsPremiumThumbnailUrl: String?,
            @Expose
            @SerializedName(value = "nms_premium_help_url")
            var nmsPremiumHelpUrl: String?,
            @Expose
            @SerializedName("episode_list")
            var episodeList: List<EpisodeDetail>?
        )

        /**
         * Both sort and cornerEpisode are nullable, so ordering or listing corners has to allow
         * for a missing value.
         */
        data class CornerData(
            @Expose
            @SerializedName(value = "corner_id")
            var cornerId: Int,
            @Expose
            @SerializedName(value = "corner_name")
            var cornerName: String?,
            @Expose
            @SerializedName(value = "sort")
            var sort: Int?,
            @Expose
            @SerializedName(value = "corner_episode")
            var cornerEpisode: List<EpisodeDetail>?
        )
    }


    /**
     * followFlg and viewType stay raw integers here; nothing in this class gives them a meaning.
     */
    data class ContentData(
        @Expose
        @SerializedName(value = "follow_flg")
        var followFlg: Int,
        @Expose
        @SerializedName(value = "title")
        var title: String?,
        @Expose
        @SerializedName(value = "detail")
        var detail: String?,
        @Expose
        @SerializedName(value = "header")
        var header: String?,
        @Expose
        @SerializedName(value = "thumbnail_url")
        var thumbnailUrl: String?,
        @Expose
        @SerializedName(value = "view_type")
        var viewType: Int?
    )
}
