/*
 * Same shape as EpisodeListEventParam, but limit defaults to 20 instead of 10.
 */
package app.params

data class EpisodeListParam(
    val mode: String,
    val programId: Int,
    val sort: String = "desc",
    val page: Int = 1,
    val limit: Int = 20
)
