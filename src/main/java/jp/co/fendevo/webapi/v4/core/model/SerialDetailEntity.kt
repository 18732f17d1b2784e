/*
 * Maps one paged serial-detail response from JSON into Kotlin data classes through Gson. The
 * top-level entity carries the response code, status and paging counters, and nests a banner, an
 * episode list and a list of casters. Each property takes its JSON key from @SerializedName.
 * @Expose marks every field, so all of them are kept when Gson serializes only exposed fields.
 */
package jp.co.fendevo.webapi.v4.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The JSON key data fills episodeDataList, so any code that looks up fields by key must use the
 * annotation value.
 */
data class SerialDetailEntity(
    @Expose @SerializedName("response_code") var responseCode: Int,
    @Expose @SerializedName("status") var status: Int,
    @Expose @SerializedName("response_msg") var responseMsg: String?,
    @Expose @SerializedName("total_count") var totalCount: Int,
    @Expose @SerializedName("limit") var limit: Int,
    @Expose @SerializedName("page") var page: Int,
    @Expose @SerializedName("content_data") var contentData: String,
    @Expose @SerializedName("banner_data") var bannerData: BannerData?,
    @Expose @SerializedName("data") var episodeDataList: List<EpisodeDetail>?,
    @Expose @SerializedName("casters") var casters: List<Caster>?,
    @Expose @SerializedName("sortAvailable") var sortAvailable: Boolean?
) {
    /**
     * programId and serializations are typed Any?, so Gson fills them with a map, list, string,
     * number or boolean, matching whatever JSON shape arrives.
     */
    data class Caster(
        @Expose @SerializedName("program_id") var programId: Any?,
        @Expose @SerializedName("serializations") var serializations: Any?,
        @Expose @SerializedName("caster_id") var casterId: Int,
        @Expose @SerializedName("name") var name: String,
        @Expose @SerializedName("type") var type: String,
        @Expose @SerializedName("title") var title: String,
        @Expose @SerializedName("full_intro") var fullIntro: String,
        @Expose @SerializedName("thumbnail") var thumbnail: String,
    )

    /**
     * follow is read from follow_flg as an Int, not a Boolean.
     */
    data class BannerData(
        @Expose @SerializedName("title") var title: String,
        @Expose @SerializedName("thumbnail_url") var thumbnailUrl: String?,
        @Expose @SerializedName("header") var header: String?,
        @Expose @SerializedName("follow_flg") var follow: Int
    )
}
