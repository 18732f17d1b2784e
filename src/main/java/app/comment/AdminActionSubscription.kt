/*
 * Wraps a nullable AdminActionInfo, and toString prints it under a Data label.
 */
package app.comment

data class AdminActionSubscription(
    val subscribeToAdminAction: AdminActionInfo?,
) {
    override fun toString(): String = "Data(subscribeToAdminAction=$subscribeToAdminAction)"
}
