/*
 * Defines two comment roles whose rawValue strings equal their names.
 */
package jp.co.fendevo.webapi.v4.features.detail.comment

class CommentsQuery {

    enum class CommentRole(val rawValue: String) {
        MEMBER("MEMBER"),
        ADMIN("ADMIN"),
    }
}
