/*
 * Wraps a nullable CommentsPage, so callers must null-check it before reading comments or
 * nextToken.
 */
package app.comment

data class GetCommentsByLiveIdData(
    val getCommentsByLiveID: CommentsPage?
) {
    override fun toString(): String = "Data(getCommentsByLiveID=$getCommentsByLiveID)"
}
