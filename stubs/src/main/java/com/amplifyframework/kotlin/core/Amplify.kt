/*
 * Stand-in for Amplify's Kotlin facade (com.amplifyframework:core-kotlin isn't served here): Amplify.API's
 * suspending query and its subscription Flow, handing on to the served Amplify API category
 * (com.amplifyframework.core.Amplify.API), configured by the app.
 */
package com.amplifyframework.kotlin.core

import com.amplifyframework.api.ApiException
import com.amplifyframework.api.graphql.GraphQLRequest
import com.amplifyframework.api.graphql.GraphQLResponse
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import com.amplifyframework.core.Amplify as CoreAmplify

object Amplify {
    @JvmField
    val API = KotlinApiFacade()

    class KotlinApiFacade internal constructor() {
        /** Runs the query; a failure is thrown as the ApiException the category reports. */
        @Throws(ApiException::class)
        suspend fun <R> query(request: GraphQLRequest<R>, apiName: String? = null): GraphQLResponse<R> =
            suspendCancellableCoroutine { continuation ->
                val operation = if (apiName == null) {
                    CoreAmplify.API.query(request, { continuation.resume(it) }, { continuation.resumeWithException(it) })
                } else {
                    CoreAmplify.API.query(apiName, request, { continuation.resume(it) },
                        { continuation.resumeWithException(it) })
                }
                continuation.invokeOnCancellation { operation?.cancel() }
            }

        /**
         * The subscription's responses as a Flow, from once the subscription is established; the flow fails with the
         * category's ApiException and ends when the subscription completes. Cancelling collection ends the
         * subscription.
         */
        @Throws(ApiException::class)
        suspend fun <T> subscribe(request: GraphQLRequest<T>, apiName: String? = null): Flow<GraphQLResponse<T>> =
            callbackFlow {
                val onNext = { response: GraphQLResponse<T> -> trySend(response); Unit }
                val onFailure = { error: ApiException -> close(error); Unit }
                val onComplete = { close(); Unit }
                val operation = if (apiName == null) {
                    CoreAmplify.API.subscribe(request, {}, onNext, onFailure, onComplete)
                } else {
                    CoreAmplify.API.subscribe(apiName, request, {}, onNext, onFailure, onComplete)
                }
                awaitClose { operation?.cancel() }
            }
    }
}
