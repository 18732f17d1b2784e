/*
 * Maps a chat info JSON response with Gson: an envelope of request_id, response_code and status
 * wraps a Data object holding pinned comments and user info. Keys come from SerializedName, so
 * changing those strings changes the wire format, while renaming a property does not.
 */
package jp.co.fendevo.webapi.v4.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Status is the only non-nullable property here; every other property is a nullable var.
 */
data class ChatInfoEntity(
    @SerializedName("request_id")
    @Expose
    var requestId: String?,

    @SerializedName("response_code")
    @Expose
    var responseCode: Int?,

    @SerializedName("status")
    @Expose
    var  status: Int,

    @SerializedName("data")
    @Expose
    var data: ChatInfoEntity.Data?

    ) {
    data class Data (
        @SerializedName("pin_comment")
        @Expose
        var pinComment: List<PinComment>?,

        @SerializedName("user_info")
        @Expose
        var userInfo: UserInfo?
        ) {
        data class PinComment (
            @SerializedName("comment_id")
            @Expose
            var commentId: String?,

            @SerializedName("live_episode_id")
            @Expose
            var liveEpisodeId: Int?,

            @SerializedName("comment_status")
            @Expose
            var commentStatus: String?,

            @SerializedName("content")
            @Expose
            var content: String?,

            @SerializedName("create_at")
            @Expose
            var createAt: String?
        )

        /**
         * ChatUserEntity reuses this class as its data, so a change here affects both responses;
         * blockUserFlg is kept as the Int sent, not a Boolean.
         */
        data class UserInfo(
            @SerializedName("user_id")
            @Expose
            var userId: String?,

            @SerializedName("user_name")
            @Expose
            var userName: String?,

            @SerializedName("create_at")
            @Expose
            var createAt: String?,

            @SerializedName("block_user_flg")
            @Expose
            var blockUserFlg: Int?
        )
    }
}
