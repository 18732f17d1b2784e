/*
 * Has no defaults, so every paging and sort value must be passed explicitly.
 */
package app.params

data class EpisodeWidgetParam(
    val episodeMode: Int,
    val page: Int,
    val sort: String,
    val episodeLimit: Int
)
