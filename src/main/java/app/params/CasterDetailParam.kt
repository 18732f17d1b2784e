package app.params

/**
 * Data Class for querying caster
 */
data class CasterDetailParam(val id: Int, val limit:Int = 20, val page: Int, val sort: String = "desc")
