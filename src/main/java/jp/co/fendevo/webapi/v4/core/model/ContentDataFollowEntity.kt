/*
 * Maps one followed content item from its title, id, thumbnail, mode and follow_date keys; each
 * property is a nullable String, so id and followDate are kept unparsed.
 */
package jp.co.fendevo.webapi.v4.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ContentDataFollowEntity(
    @SerializedName("title")
    @Expose
    var title: String?,

    @SerializedName("id")
    @Expose
    var id: String?,

    @SerializedName("thumbnail")
    @Expose
    var thumbnail: String?,

    @SerializedName("mode")
    @Expose
    var mode: String?,

    @SerializedName("follow_date")
    @Expose
    var followDate: String?
)
