/*
 * Maps a JSON reply on whether authentication is blocked onto Kotlin objects through Gson. The
 * shared status fields sit at the top level, and the block flag and expiry are nested under
 * "data".
 */
package jp.co.fendevo.webapi.v4.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AuthStatusBlock(
    @SerializedName("response_code")
    @Expose
    var responseCode: Int,

    @SerializedName("status")
    @Expose
    var status: Int,

    @SerializedName("message")
    @Expose
    var message: String?,

    @SerializedName("error_code")
    @Expose
    var errorCode: String?,

    @SerializedName("data")
    @Expose
    var response: Data
) {
    /**
     * Holds the nested "data" object. expires_in is kept as a string, so no numeric or date
     * parsing happens here.
     */
    data class Data(
        @SerializedName("is_blocked")
        @Expose
        var isBlocked: Boolean,

        @SerializedName("expires_in")
        @Expose
        var expires: String?
    )
}
