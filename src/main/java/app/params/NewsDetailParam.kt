/*
 * All four fields are required; unlike most sibling params, limit has no default.
 */
package app.params

data class NewsDetailParam(
    val newsCategoryId: String,
    val limit: Int,
    val page: Int,
    val sort:String
)
