/*
 * Pairs a nullable comment list with a nextToken, and toString labels the pair
 * GetCommentsByLiveID.
 */
package app.comment

data class CommentsPage(
    val comments: List<Comment>?,
    val nextToken: String?,
) {
    override fun toString(): String = "GetCommentsByLiveID(comments=$comments, nextToken=$nextToken)"
}
