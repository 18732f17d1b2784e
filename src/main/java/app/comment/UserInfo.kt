/*
 * Holds a required user_name and an optional user_id.
 */
package app.comment

data class UserInfo(
    val user_id: String?,
    val user_name: String,
)
