/*
 * Holds the JSON reply to a download-URL request, which Gson fills by matching each serialized
 * name; the nested Data, found under "data", carries the URL and its play limit and may be null.
 */
package jp.co.fendevo.webapi.v4.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DownloadUrlEntity(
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
    @SerializedName("data")
    var download: Data?
) {
    data class Data(
        @Expose
        @SerializedName("download_url")
        var url: String,
        @Expose
        @SerializedName("download_play_limit")
        var limit: Int
    )
}
