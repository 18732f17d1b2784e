/*
 * Gson maps a paged episode-list JSON reply onto this class, which holds status fields, an error
 * code, paging counters and EpisodeDetail entries from "data".
 */
package jp.co.fendevo.webapi.v4.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only errorCode and episodeList are nullable. The "data" key binds to episodeList, whatever its
 * property name.
 */
data class MyListEntity(
        @Expose
        @SerializedName("response_code")
        var responseCode: Int,

        @Expose
        @SerializedName("status")
        var status: Int,

        @Expose
        @SerializedName("available")
        var available: Boolean,

        @Expose
        @SerializedName("error_code")
        var errorCode: String?,

        @Expose
        @SerializedName("total_count")
        var totalCount: Int,

        @Expose
        @SerializedName("limit")
        var limit: Int,

        @Expose
        @SerializedName("page")
        var page: Int,

        @Expose
        @SerializedName("data")
        var episodeList: MutableList<EpisodeDetail>?
)
