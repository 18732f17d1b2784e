/*
 * Holds one comment record: comment_id, both episode and program ids and content are required,
 * while every other field may be null.
 */
package app.comment

import jp.co.fendevo.webapi.v4.features.detail.comment.CommentsQuery

data class Comment(
    val comment_id: String,
    val live_episode_id: Int,
    val live_program_id: Int,
    val comment_status: String?,
    val comment_role: CommentsQuery.CommentRole?,
    val pin_flg: Int?,
    val user_id: String?,
    val user_info: UserInfo?,
    val content: String,
    val create_at: String?,
)
