/*
 * Maps a JSON user-authentication reply onto Kotlin objects through Gson. The top level carries
 * status fields plus availability and user id, while the nullable "data" key nests user info and
 * an optional JWT.
 */
package jp.co.fendevo.webapi.v4.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AuthUserEntity(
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

    @SerializedName("available")
    @Expose
    var available: Boolean,

    @SerializedName("user_id")
    @Expose
    var userId: String?,

    @SerializedName("data")
    @Expose
    var response: Data?
) {
    /**
     * Nested "data" object. jwt may be null, while user_info is typed as required.
     */
    data class Data(
        @SerializedName("user_info")
        @Expose
        var userInfo: UserInfo,

        @SerializedName("jwt")
        @Expose
        var jwt: String?
    ) {
        /**
         * premium_user, premium_down_flg and auto_login arrive as JSON integers rather than
         * booleans. The 0 default for premiumUser applies only when Kotlin code constructs this
         * class without that argument.
         */
        data class UserInfo(
            @SerializedName("premium_user")
            @Expose
            var premiumUser: Int = 0,

            @SerializedName("user_id")
            @Expose
            var userId: String,

            @SerializedName("premium_down_flg")
            @Expose
            var premiumDownFlg: Int?,

            @SerializedName("membership")
            @Expose
            var membership: String,

            @SerializedName("auto_login")
            @Expose
            var autoLogin: Int,


            @SerializedName("platform")
            @Expose
            var platform: String
        )
    }
}
