/*
 * Gson model that pairs a code with its request_id, both read as plain JSON strings.
 */
package jp.co.fendevo.webapi.v4.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AuthUserCode(
    @SerializedName("code")
    @Expose
    var code: String,

    @SerializedName("request_id")
    @Expose
    var requestId: String
)
