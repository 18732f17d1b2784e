/*
 * Holds the decoded result of a follow request, with Gson mapping each annotated JSON key onto a
 * property; the error code and message are nullable so the JSON may omit them.
 */
package jp.co.fendevo.webapi.v4.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FollowEntity(
    @Expose
    @SerializedName("response_code")
    var responseCode: Int,
    @Expose
    @SerializedName("status")
    var status: Int,
    @Expose
    @SerializedName("error_code")
    var errorCode: String?,
    @Expose
    @SerializedName("available")
    var available: Boolean,
    @Expose
    @SerializedName("response_msg")
    var responseMsg: String?
)
