/*
 * Holds a web API reply (response code, status, optional error code and message, and an
 * availability flag) that Gson reads from JSON; each property binds a snake_case key through
 * @SerializedName and is marked @Expose.
 */
package jp.co.fendevo.webapi.v4.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PostMyListEntity(
    @Expose
    @SerializedName(value = "response_code")
    var responseCode: Int,
    @Expose
    @SerializedName(value = "status")
    var status: Int,
    @Expose
    @SerializedName(value = "error_code")
    var errorCode: String?,
    @Expose
    @SerializedName(value = "available")
    var available: Boolean,
    @Expose
    @SerializedName(value = "response_msg")
    var responseMsg: String?
)
