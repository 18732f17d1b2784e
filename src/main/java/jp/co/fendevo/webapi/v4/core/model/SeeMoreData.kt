/*
 * Immutable holder for a see-more entry, hidden by default.
 */
package jp.co.fendevo.webapi.v4.core.model

/**
 * Only type has no default, so every caller must pass it.
 */
class SeeMoreData(val visible:Boolean = false,
                 val type: String?,
                  val moreId: Int = 0,
                  val moreName: String? = "",
)
