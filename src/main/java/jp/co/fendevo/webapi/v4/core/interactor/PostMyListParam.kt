/*
 * Only mode must be given; episodeId defaults to 0 and platform to "and". As a data class, it
 * compares by value.
 */
package jp.co.fendevo.webapi.v4.core.interactor

data class PostMyListParam(
    val mode: String,
    val episodeId: Int = 0,
    val platform: String = "and",
)
