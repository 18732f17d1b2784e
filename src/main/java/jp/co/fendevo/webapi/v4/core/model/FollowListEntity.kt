/*
 * Holds one page of a follow-list response as Gson decodes it, with the total_count, limit and
 * page counters beside two nullable lists, content_data and data, that the JSON may omit.
 */
package jp.co.fendevo.webapi.v4.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Unlike EventListEntity, this class does not implement Parcelable.
 */
data class FollowListEntity(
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
    @SerializedName("content_data")
    var contentData: List<ContentDataFollowEntity>?,
    @Expose
    @SerializedName("data")
    var list: List<EpisodeDetail>?
)
