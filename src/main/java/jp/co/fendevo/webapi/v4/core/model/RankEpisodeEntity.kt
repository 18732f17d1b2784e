/*
 * Models a ranking response for Gson. An outer envelope holds request and paging fields and wraps
 * Data, which carries two RankItem sections, one for programs and one for news. Each section has
 * its own status codes, paging, title, update time and episode list. Every property is nullable,
 * so JSON keys that are absent stay null. Callers must null-check each level before use. Unlike
 * ProgramTopPage, these classes are not Parcelable.
 */
package jp.co.fendevo.webapi.v4.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RankEpisodeEntity(
    @Expose
    @SerializedName("request_id")
    var requestId: String?,
    @Expose
    @SerializedName("status")
    var status: Int?,
    @Expose
    @SerializedName("response_code")
    var responseCode: Int?,
    @Expose
    @SerializedName("total_count")
    var totalCount: Int?,
    @Expose
    @SerializedName("page")
    var page: Int?,
    @Expose
    @SerializedName("data")
    var data: Data?
) {
    data class Data(
        @Expose
        @SerializedName("rank_program")
        var rankProgram: RankItem?,
        @Expose
        @SerializedName("rank_news")
        var rankNews: RankItem?
    ) {
        data class RankItem(
            @Expose
            @SerializedName("status")
            var status: Int?,
            @Expose
            @SerializedName("status_code")
            var statusCode: Int?,
            @Expose
            @SerializedName("respone_msg")
            var responeMsg: Any?,
            @Expose
            @SerializedName("response_code")
            var responseCode: Int?,
            @Expose
            @SerializedName("data")
            var listEpisode: List<EpisodeDetail>?,
            @Expose
            @SerializedName("content_data")
            var content: ContentData?,
            @Expose
            @SerializedName("limit")
            var limit: Int?,
            @Expose
            @SerializedName("page")
            var page: Int?,
            @Expose
            @SerializedName("rank_title")
            var rankTitle: String?,
            @Expose
            @SerializedName("total_count")
            var totalCount: Int?
        )

        /**
         * update_time is kept as a raw String, and no date parsing or format check happens here.
         */
        data class ContentData(
            @Expose
            @SerializedName("update_time")
            var updateTime: String?
        )
    }
}
