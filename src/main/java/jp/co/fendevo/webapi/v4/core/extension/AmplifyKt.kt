/*
 * Builds three GraphQL requests for live-episode comments and runs them through the Amplify Kotlin
 * API. queryListChat sends one paged comment-list query and returns its data, or null when an
 * AmplifyException is thrown. subscriptionAdmin and subscriptionChat each open a subscription
 * flow, log events that have errors or no data, and pass every other event to onData. Both suspend
 * until the flow ends. Every function is an extension on Any, so it can be called from any object.
 */
package jp.co.fendevo.webapi.v4.core.extension

import app.comment.AdminActionSubscription
import app.comment.GetCommentsByLiveIdData
import app.comment.NewCommentSubscription
import com.amplifyframework.AmplifyException
import com.amplifyframework.api.aws.GsonVariablesSerializer
import com.amplifyframework.api.graphql.GraphQLRequest
import com.amplifyframework.api.graphql.GraphQLResponse
import com.amplifyframework.api.graphql.SimpleGraphQLRequest
import com.amplifyframework.kotlin.core.Amplify
import kotlinx.coroutines.flow.catch

fun Any.commentListRequest(
  liveEpisodeId: Int,
  limit: Int = 20,
  nextToken: String? = null
): GraphQLRequest<GetCommentsByLiveIdData> {
  // Each ${'$'} template yields a literal dollar sign, so the string carries GraphQL variable
  // references such as $limit instead of Kotlin interpolation.
  val query =
    """query CommentList(${'$'}live_episode_id: Int!, ${'$'}limit: Int, ${'$'}nextToken: String) {
  getCommentsByLiveID(
    live_episode_id: ${'$'}live_episode_id
    limit: ${'$'}limit
    nextToken: ${'$'}nextToken
  ) {
    comments {
      comment_id
      live_episode_id
      live_program_id
      comment_status
      comment_role
      pin_flg
      user_id
      user_info {
        user_id
        user_name
      }
      content
      create_at
    }
    nextToken
  }
}"""
  // The keys must match the variable names declared in the query text; nextToken may be sent as
  // null.
  val variables: Map<String, Any?> = mapOf(
    "live_episode_id" to liveEpisodeId,
    "limit" to limit,
    "nextToken" to nextToken
  )
  // GsonVariablesSerializer turns the variables map into the JSON sent with the request, and the
  // class argument is the type the response data is parsed into.
  return SimpleGraphQLRequest<GetCommentsByLiveIdData>(
    query, variables, GetCommentsByLiveIdData::class.java, GsonVariablesSerializer()
  )
}

fun Any.subscribeAdminActionRequest(
  liveEpisodeId: Int
): GraphQLRequest<AdminActionSubscription> {
  val query =
    """subscription SubscribeToAdminAction(
  ${'$'}live_episode_id: Int!
  ${'$'}push_flg: Int = 1
) {
  subscribeToAdminAction(
    live_episode_id: ${'$'}live_episode_id
    push_flg: ${'$'}push_flg
  ) {
    live_episode_id
    mode
    comment {
      comment_id
      live_episode_id
      content
      create_at
    }
    user_id
    push_flg
  }
}"""
  // push_flg is left out, so the default of 1 declared in the query applies.
  val variables: Map<String, Any?> = mapOf("live_episode_id" to liveEpisodeId)
  return SimpleGraphQLRequest<AdminActionSubscription>(
    query, variables, AdminActionSubscription::class.java, GsonVariablesSerializer()
  )
}

fun Any.subscribeNewCommentsRequest(
  id: String
): GraphQLRequest<NewCommentSubscription> {
  // The argument named id is bound to the comment_status filter of subscribeToNewComments, not to
  // a comment id.
  val query =
    """          subscription SubscribeToNewComments(${'$'}id: String!) {
  subscribeToNewComments(comment_status: ${'$'}id) {
    comment_id
    live_episode_id
    live_program_id
    comment_status
    comment_role
    content
    user_info {
      user_id
      user_name
    }
    create_at
    pin_flg
  }
}"""
  val variables: Map<String, Any?> = mapOf("id" to id)
  return SimpleGraphQLRequest<NewCommentSubscription>(
    query,
    variables,
    NewCommentSubscription::class.java,
    GsonVariablesSerializer()
  )
}

/**
 * ////////////////////// Query List
 */
suspend fun Any.queryListChat(liveEpisodeId: Int, nextToken: String?): GetCommentsByLiveIdData? {
  return try {
    logInfoMessage("queryListChat, id = ", liveEpisodeId)
    // An empty token is treated the same as null, so both send a request without a token; in
    // either case the limit stays at the default of 20.
    val request =
      if (nextToken.isNullOrEmpty()) commentListRequest(liveEpisodeId)
      else commentListRequest(liveEpisodeId, nextToken = nextToken)
    val response: GraphQLResponse<GetCommentsByLiveIdData> = Amplify.API.query(request)
    logInfoMessage(
      "queryListChat ==> response: ", response
    )
    // The data is returned as received; any errors in the response appear only in the log line
    // above.
    response.data
  } catch (e: AmplifyException) {
    // Only AmplifyException is caught, so the caller gets null both for a failed call and for a
    // response without data.
    logErrorMessage("queryListChat", "Failure", e)
    null
  }
}

/**
 * ////////////////////// Subscription Admin
 */
suspend fun Any.subscriptionAdmin(
  liveEpisodeId: Int,
  onData: (AdminActionSubscription) -> Unit
) {
  try {
    logInfoMessage("subscriptionAdmin", liveEpisodeId)
    val subscription = Amplify.API.subscribe(
      subscribeAdminActionRequest(liveEpisodeId)
    )
    // catch handles only errors from upstream of it: it logs them and completes the flow, so
    // collect returns normally. Exceptions thrown inside onData are downstream and are not caught
    // here.
    subscription.catch { error ->
      logErrorMessage("subscriptionAdmin", "Subscription failure:", error)
    }.collect { response ->
      when {
        response.hasErrors() -> logErrorMessage(
          "subscriptionAdmin",
          "Error receiving Comment: ${response.errors}"
        )

        // This check runs after the error check, so an event that has both errors and data is
        // logged as an error and never reaches onData.
        !response.hasData() -> logErrorMessage(
          "subscriptionAdmin",
          "Error receiving Comment; no data in response."
        )

        else -> {
          logInfoMessage("subscriptionAdmin", "Got : ${response.data}")
          // onData runs on the collecting coroutine for each event, and this function suspends
          // until the flow completes or the coroutine is cancelled.
          onData(response.data)
        }
      }
    }
  } catch (error: AmplifyException) {

    // Reached for an AmplifyException thrown outside the flow's catch, for example by onData;
    // exceptions of other types propagate to the caller.
    logErrorMessage(
      "subscriptionAdmin",
      "Failure",
      error
    )
    // The subscription ends here; opening the chat again subscribes anew.
  }
}

/**
 * ////////////////////// Subscription Normal
 */
suspend fun Any.subscriptionChat(liveEpisodeId: Int, onData: (NewCommentSubscription) -> Unit) {
  try {
    // For liveEpisodeId 42 the key is "42-0-0-0", and that string is sent as the comment_status
    // value.
    val key = "${liveEpisodeId}-0-0-0"
    logInfoMessage("subscriptionChat", key)
    val subscription = Amplify.API.subscribe(
      subscribeNewCommentsRequest(key)
    )
    subscription.catch { error ->
      logErrorMessage("subscriptionChat", "Subscription failure:", error)
    }.collect { response ->
      when {
        response.hasErrors() -> logErrorMessage(
          "subscriptionChat",
          "Error receiving Comment: ${response.errors}"
        )

        !response.hasData() -> logErrorMessage(
          "subscriptionChat",
          "Error receiving Comment; no data in response."
        )

        else -> {
          logInfoMessage("subscriptionChat", "Got comment on subscription: ${response.data}")
          onData(response.data)
        }
      }
    }
  } catch (error: AmplifyException) {
    // Same handling as in subscriptionAdmin: only AmplifyException stops here, and other exception
    // types propagate to the caller.
    logErrorMessage(
      "subscriptionChat",
      "Failure",
      error
    )
    // As in subscriptionAdmin, the subscription ends here.
  }
}
