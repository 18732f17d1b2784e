/*
 * Maps a chat user response with the same request_id, response_code and status envelope as
 * ChatInfoEntity, but its data holds a single ChatInfoEntity.Data.UserInfo.
 */
package jp.co.fendevo.webapi.v4.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ChatUserEntity(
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
    var data: ChatInfoEntity.Data.UserInfo?
    )
