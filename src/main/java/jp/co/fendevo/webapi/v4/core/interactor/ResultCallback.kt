package jp.co.fendevo.webapi.v4.core.interactor

/** Either-style result: [ErrorResult] is the left side, [SuccessResult] the right side. */
sealed class ResultCallback {

    data class ErrorResult(val value: Any?) : ResultCallback() {
        /**
         * Printed as Left and Right to follow the either naming, not the class names.
         */
        override fun toString() = "Left(a=$value)"
    }

    data class SuccessResult(val value: Any?) : ResultCallback() {
        override fun toString() = "Right(b=$value)"
    }

    /**
     * Exactly one function runs: fnL for an error, fnR for a success; the when is exhaustive.
     */
    fun fold(fnL: (Any?) -> Any?, fnR: (Any?) -> Any?) = when (this) {
        is ErrorResult -> fnL(value)
        is SuccessResult -> fnR(value)
    }

}
