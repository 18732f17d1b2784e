/*
 * Only limit has a default, 20; page and sort must always be supplied.
 */
package app.params

data class EventDetailParam(
    val evenId: String,
    val limit: Int = 20,
    val page: Int,
    val sort:String
)
