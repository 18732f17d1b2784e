/*
 * Holds either a Failure or a success value and lets callers branch on it through fold.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.exception.Failure

/** Either-style result: [ErrorResult] is the left side, [SuccessResult] the right side. */
sealed class ResultCallback<out T> {

    data class ErrorResult(val value: Failure) : ResultCallback<Nothing>() {
        override fun toString() = "Left(a=$value)"
    }

    data class SuccessResult<out T>(val value: T) : ResultCallback<T>() {
        override fun toString() = "Right(b=$value)"
    }

    /**
     * Calls exactly one lambda, fnL for ErrorResult or fnR for SuccessResult; the sealed class
     * makes the when exhaustive without else.
     */
    fun fold(fnL: (Failure) -> Any?, fnR: (T) -> Any?) = when (this) {
        is ErrorResult -> fnL(value)
        is SuccessResult -> fnR(value)
    }

}
