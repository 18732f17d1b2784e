/*
 * Gson maps a banner request's JSON reply onto these data classes. The outer class carries the
 * reply's request id, response code and status, and holds a mutable list of nested banner entries
 * from the "data" array.
 */
package jp.co.fendevo.webapi.v4.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

 /**
  * Each SerializedName ties a property to its snake_case JSON key. All properties except status
  * are nullable, so callers must handle a null request id, response code or data list.
  */
 data class MosateBannerEntity(
    @Expose
    @SerializedName("request_id")
     var requestId: String?,

    @Expose
    @SerializedName("response_code")
     var responseCode: Int?,

     @Expose
     @SerializedName("status")
     var status: Int,

     @Expose
     @SerializedName("data")
     var data: MutableList<BannerData>?
) {

    /**
     * One banner entry. Every field is nullable and all except position are raw strings, so the
     * display flag and start/end values need parsing by whoever reads them.
     */
    data class BannerData (
        @Expose
        @SerializedName("position")
        var position: Int?,

        @Expose
        @SerializedName("spom_url")
        var spomUrl: String?,

        @Expose
        @SerializedName("spom_image")
        var spomImage: String?,

        @Expose
        @SerializedName("spom_content")
        var spomContent: String?,

        @Expose
        @SerializedName("display_flag")
        var displayFlag: String?,

        @Expose
        @SerializedName("spom_description")
        var spomDesctiption: String?,

        @Expose
        @SerializedName("spom_target_user")
        var spomTargetUser: String?,

        @Expose
        @SerializedName("spom_start_post")
        var spomStartPost: String?,

        @Expose
        @SerializedName("spom_end_post")
        var spomEndPost: String?
    )
}
