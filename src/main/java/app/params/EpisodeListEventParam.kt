/*
 * Requires mode and programId; omitted paging gives sort desc, page 1, limit 10.
 */
package app.params

data class EpisodeListEventParam(
    val mode: String,
    val programId: Int,
    val sort: String = "desc",
    val page: Int = 1,
    val limit: Int = 10
)
