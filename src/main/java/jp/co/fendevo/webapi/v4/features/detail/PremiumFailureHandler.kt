/*
 * Wraps the premium fragment's onLoadError as a plain (Failure) -> Unit value, so it can be passed
 * as a failure callback.
 */
package jp.co.fendevo.webapi.v4.features.detail

import jp.co.fendevo.webapi.v4.core.exception.Failure

class PremiumFailureHandler(
    private val fragment: LiveDetailsPremiumFragment
): (Failure) -> Unit {
    override fun invoke(f: Failure) = fragment.onLoadError(f)
}
