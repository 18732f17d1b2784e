/*
 * Needs mode, episodeId and cornerId; limit defaults to 999 and page to 1.
 */
package app.params

data class EpisodeListLineUpParam(
    val mode: String,
    val episodeId: Int,
    val cornerId: Int,
    val limit: Int = 999,
    val broadcastDate: String = "",
    val sort: String = "desc",
    val page: Int = 1
)
