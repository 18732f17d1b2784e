/*
 * Only freeWorld, page and limit are non-null; the other fields are nullable without defaults, so
 * each must be passed.
 */
package app.params

data class SearchResultParam(
    val freeWorld: String,
    val programId: String?,
    val genreDirectory: String?,
    val industryCode: String?,
    val startTime: String?,
    val endTime: String?,
    val page: Int,
    val limit: Int,
    val sortType: String?,
    val sort: String?
)
