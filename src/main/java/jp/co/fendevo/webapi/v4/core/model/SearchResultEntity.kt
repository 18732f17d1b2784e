package jp.co.fendevo.webapi.v4.core.model

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * @property resultDataList (data): Response Data
 * @property responseCode (response_code): レスポンスコード
 * @property responseMsg (response_msg): レスポンス文字列
 * @property totalCount (total_count): 対象レコード数
 * @property limit (limit): 取得件数上限
 * @property page (page): 指定ページ番号
 */
@Parcelize
data class SearchResultEntity(
    @Expose
    @SerializedName("response_code")
    var responseCode: Int,
    @Expose
    @SerializedName("status")
    var status: Int,
    @Expose
    @SerializedName("response_msg")
    var responseMsg: String?,
    @Expose
    @SerializedName("total_count")
    var totalCount: Int,
    @Expose
    @SerializedName("total")
    var total: Int,
    @Expose
    @SerializedName("limit")
    var limit: Int,
    @Expose
    @SerializedName("page")
    var page: Int,
    @Expose
    @SerializedName("content_data")
    var contentData: String?,
    @Expose
    @SerializedName("banner_data")
    var bannerData: String?,
    @Expose
    @SerializedName("data")
    var resultDataList: MutableList<EpisodeDetail>?,
) : Parcelable
