package jp.co.fendevo.webapi.v4.core.interactor

/**
 * A follow or unfollow: type is what is followed ("serial", "caster", ...), targetId its id and
 * userId the action ("follow" or "unfollow"), in the order the callers build it.
 */
data class FollowRequest(val type: String, val targetId: String, val userId: String)
