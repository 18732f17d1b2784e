/*
 * Bundles an episode id, an AdminSubscribe.AdminAction mode, a Comment and push_flg, all of them
 * nullable.
 */
package app.comment

import jp.co.fendevo.webapi.v4.features.detail.comment.AdminSubscribe

data class AdminActionInfo(
    val live_episode_id: Int?,
    val mode: AdminSubscribe.AdminAction?,
    val comment: Comment?,
    val push_flg: Int?,
)
