/*
 * Holds one page of a paged list as Gson reads it from JSON: each property takes the key named in
 * its @SerializedName, and the page's items land in list, which stays null when "data" is absent
 * or null.
 */
package jp.co.fendevo.webapi.v4.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** One page of the reading-page (article) list. */
data class ArticleListEntity(
    @SerializedName("response_code")
    @Expose
    var responseCode: Int,
    @SerializedName("status")
    @Expose
    var status: Int,
    @SerializedName("total_count")
    @Expose
    var totalCount: Int,
    @SerializedName("page")
    @Expose
    var page: Int,
    @SerializedName("data")
    @Expose
    var list: List<Article>?
) {
    /**
     * One entry of that list; smallimg is its only nullable property, so an entry may come without
     * it.
     */
    data class Article(
        @SerializedName("id")
        @Expose
        var id: String,
        @SerializedName("title")
        @Expose
        var title: String,
        @SerializedName("smallimg")
        @Expose
        var smallimg: String?,
        @SerializedName("date")
        @Expose
        var date: String
    )
}
