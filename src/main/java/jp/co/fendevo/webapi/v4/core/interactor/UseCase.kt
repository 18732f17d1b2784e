package jp.co.fendevo.webapi.v4.core.interactor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

abstract class UseCase {
    /**
     * Pass an instance, not null: subclasses cast their argument to this type.
     */
    class EmptyParams

    abstract suspend fun execute(param: Any?): ResultCallback

    // Runs execute in the background and hands its result to onResult on the main thread
    fun invoke(params: Any?, onResult: (ResultCallback) -> Unit) {
        val deferred = GlobalScope.async(Dispatchers.Default) {
            execute(params)
        }
        GlobalScope.launch(Dispatchers.Main) {
            // If execute throws, await rethrows here and onResult is not called.
            onResult(deferred.await())
        }
    }
}
