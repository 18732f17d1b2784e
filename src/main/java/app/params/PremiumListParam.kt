/*
 * Requires mode and programId; defaults are sort desc, page 1 and limit 0.
 */
package app.params

data class PremiumListParam(
    val mode: String,
    val programId: Int,
    val sort: String = "desc",
    val page: Int = 1,
    val limit: Int = 0
)
