/*
 * Wraps a single nullable Comment, and toString prints it under a Data label.
 */
package app.comment

data class NewCommentSubscription(
    val subscribeToNewComments: Comment?,
) {
    override fun toString(): String = "Data(subscribeToNewComments=$subscribeToNewComments)"
}
