package jp.co.fendevo.webapi.v4.core.interactor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

abstract class UseCase<out Type, in Params> {
    /**
     * The argument of the use cases that take no input.
     */
    class EmptyParams

    abstract suspend fun run(params: Params): ResultCallback<Type>

    // Runs run in the background and hands its result to onResult on the main thread
    operator fun invoke(params: Params, onResult: (ResultCallback<Type>) -> Unit = {}) {
        val deferred = GlobalScope.async(Dispatchers.Default) {
            run(params)
        }
        GlobalScope.launch(Dispatchers.Main) {
            // If run throws, await rethrows here and onResult is not called.
            onResult(deferred.await())
        }
    }
}
