package app.params

/** One page of a series' episodes, sorted "asc" or "desc". */
data class SerialParam(val id: Int, val sort: String, val page: Int)
