/*
 * Holds a paged carousel-detail API reply mapped from JSON by key, carrying total_count, limit and
 * page for paging and reusing TopCarousel.Data as its nullable "data" payload.
 */
package jp.co.fendevo.webapi.v4.core.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CarouselDetailEntity(
        @Expose  @SerializedName("response_code") var responseCode:Int,
        @Expose @SerializedName("status") var status: Int,
        @Expose @SerializedName("message") var message: String?,
        @Expose @SerializedName("total_count") var totalCount:Int,
        @Expose @SerializedName("limit") var limit: Int,
        @Expose @SerializedName("page") var page: Int,
        @Expose @SerializedName("data") var data: TopCarousel.Data?)
