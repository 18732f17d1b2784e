/*
 * Only episodeId must be given; every other field has a default value.
 */
package app.params

data class EpisodeChatParam (
    val episodeId: Int,
    val programId: Int? = null,
    val content: String? = null,
    val action: String = "",
    val commentId: String? = null,
    val userName: String? = "",
    val userId: String? = null
)
