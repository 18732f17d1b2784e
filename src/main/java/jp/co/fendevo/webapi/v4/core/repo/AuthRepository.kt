/*
 * Wraps each account, follow and my-list endpoint of a Retrofit service in a synchronous request
 * helper that checks network support, runs the call and hands a non-null body to a per-endpoint
 * mapper. Each mapper turns the response's status and responseCode into either SuccessResult or
 * ErrorResult. The login mappers write the token, ids and membership flags through extension
 * functions, and logout clears them. autoLogin and logout read the stored token, so they rely on
 * an earlier login having saved one. Billing auth and purchase login store the in-app id that
 * verifyPurchaseToken later sends.
 */
package jp.co.fendevo.webapi.v4.core.repo

import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.exception.SessionExpiredError
import jp.co.fendevo.webapi.v4.core.exception.UnknownError
import environment.EnvironmentRegistry
import android.util.Base64
import app.ui.AppStatus
import java.io.IOException
import jp.co.fendevo.webapi.v4.core.extension.clearLoginState
import jp.co.fendevo.webapi.v4.core.extension.getInappUserId
import jp.co.fendevo.webapi.v4.core.extension.getLoginToken
import jp.co.fendevo.webapi.v4.core.extension.logError
import jp.co.fendevo.webapi.v4.core.extension.saveInAppId
import jp.co.fendevo.webapi.v4.core.extension.saveLoginToken
import jp.co.fendevo.webapi.v4.core.extension.setMemberShip
import jp.co.fendevo.webapi.v4.core.extension.setMembershipType
import jp.co.fendevo.webapi.v4.core.extension.setMobileMember
import jp.co.fendevo.webapi.v4.core.extension.setPpid
import jp.co.fendevo.webapi.v4.core.extension.setUserId
import jp.co.fendevo.webapi.v4.core.interactor.CredentialsParam
import jp.co.fendevo.webapi.v4.core.interactor.ResultCallback.ErrorResult
import jp.co.fendevo.webapi.v4.core.interactor.FollowRequest
import jp.co.fendevo.webapi.v4.core.interactor.LoginParam
import jp.co.fendevo.webapi.v4.core.interactor.PostMyListParam
import jp.co.fendevo.webapi.v4.core.interactor.ResultCallback
import jp.co.fendevo.webapi.v4.core.interactor.ResultCallback.SuccessResult
import jp.co.fendevo.webapi.v4.core.model.AuthStatusBlock
import jp.co.fendevo.webapi.v4.core.model.AuthUserEntity
import jp.co.fendevo.webapi.v4.core.model.AuthVerifyCode
import jp.co.fendevo.webapi.v4.core.model.FollowEntity
import jp.co.fendevo.webapi.v4.core.model.FollowListEntity
import jp.co.fendevo.webapi.v4.core.model.MyListEntity
import jp.co.fendevo.webapi.v4.core.model.PostMyListEntity
import retrofit2.Call

/**
 * Every method returns a ResultCallback. The implementation reports a missing network, an
 * unsuccessful or empty response, and an IOException or RuntimeException as an ErrorResult rather
 * than throwing.
 */
interface AccountRepository {
  fun loginWithCredentials(params: CredentialsParam): ResultCallback<AuthUserEntity>
  fun autoLogin(): ResultCallback<AuthUserEntity>
  fun verifyPurchaseToken(params: CredentialsParam): ResultCallback<AuthUserEntity>
  fun fetchFollowHistory(page: Int): ResultCallback<FollowListEntity>
  fun fetchMyList(page: Int): ResultCallback<MyListEntity>
  fun fetchStatusBlock(): ResultCallback<AuthStatusBlock>
  fun fetchBillingAuth(): ResultCallback<AuthUserEntity>
  fun loginStb(params: LoginParam): ResultCallback<AuthUserEntity>
  fun fetchFollowDetail(page: Int): ResultCallback<FollowListEntity>
  fun verifyLoginCode(params: String): ResultCallback<AuthVerifyCode>
  fun followUser(params: FollowRequest): ResultCallback<FollowEntity>
  fun authenticateByAuthCode(params: String): ResultCallback<AuthUserEntity>
  fun addToMyList(params: PostMyListParam): ResultCallback<PostMyListEntity>
  fun logout(): ResultCallback<Boolean>

  /**
   * Keeps no state of its own: networkHandler only gates requests, service only builds Calls, and
   * persisted login data lives behind the imported extension functions.
   */
  class AuthRepositoryImpl(private val networkHandler: AppStatus, private val service: CarrierRepository) : AccountRepository {

    override fun loginWithCredentials(params: CredentialsParam): ResultCallback<AuthUserEntity> {
      // The credentials are joined as "password:<user>:<pass>", so user "a" with pass "b" gives
      // "password:a:b". That string is Base64-encoded without line breaks, so it fits in the
      // single ua field.
      val raw = String.format("password:%s:%s", params.user, params.pass)
      val encoded = Base64.encodeToString(raw.toByteArray(), Base64.NO_WRAP)
      // The mapper also receives params so that the submitted user value can be stored once the
      // login succeeds.
      return request(service.authenticateUserByCredential(
          "and",
          v = EnvironmentRegistry.PARAMETER_TERMINAL,
          m = "4.8.11",
          requestId = "login",
          ua = encoded,
          platformId = 1
      )) { mapCredentialLogin(it, params) }
    }

    // The bearer header is built from the token saved by an earlier successful login or auto
    // login.
    override fun autoLogin(): ResultCallback<AuthUserEntity> {
      return request(service.authenticateUserByToken(
          "and",
          v = EnvironmentRegistry.PARAMETER_TERMINAL,
          m = "4.8.11",
          requestId = "autologin",
          platformId = 1,
          authToken = "Bearer " + getLoginToken()
      )) { mapAutoLogin(it) }
    }

    // CredentialsParam is reused here: user carries the purchase token and pass carries the
    // package name. userId is the in-app id stored earlier by mapBillingAuth or mapPurchaseLogin.
    override fun verifyPurchaseToken(params: CredentialsParam): ResultCallback<AuthUserEntity> {
      return request(service.verifyPurchaseToken(
          "and",
          v = EnvironmentRegistry.PARAMETER_TERMINAL,
          m = "4.8.11",
          purchaseToken = params.user,
          packageName = params.pass,
          userId = getInappUserId()
      )) { mapPurchaseLogin(it) }
    }

    // The page value is passed unchanged as offset, with a fixed page size of 20.
    override fun fetchFollowHistory(page: Int): ResultCallback<FollowListEntity> {
      return request(service.fetchFollowHistory(
          "and",
          v = EnvironmentRegistry.PARAMETER_TERMINAL,
          m = "4.8.11",
          limit = 20,
          order = "desc",
          offset = page
      )) { mapFollowHistory(it) }
    }

    // The page value goes unchanged into startIndex, with a fixed limit of 20.
    override fun fetchMyList(page: Int): ResultCallback<MyListEntity> {
      return request(service.fetchMyList(
          "and",
          v = EnvironmentRegistry.PARAMETER_TERMINAL,
          m = "4.8.11",
          requestId = "detail",
          limit = 20,
          sinceId = "desc",
          startIndex = page
      )) { mapMyList(it) }
    }

    override fun fetchStatusBlock(): ResultCallback<AuthStatusBlock> {
      return request(service.fetchStatusBlock(
          "and",
          v = EnvironmentRegistry.PARAMETER_TERMINAL,
          m = "4.8.11"
      )) { mapStatusBlock(it) }
    }

    // On success the mapper stores the returned userId as the in-app id that verifyPurchaseToken
    // reads later.
    override fun fetchBillingAuth(): ResultCallback<AuthUserEntity> {
      return request(service.fetchBillingAuth(
          "and",
          v = EnvironmentRegistry.PARAMETER_TERMINAL,
          m = "4.8.11",
          fdn = "and"
      )) { mapBillingAuth(it) }
    }

    // Encodes the credentials the same way as loginWithCredentials, but sends the device id as
    // requestId and the code as key. Its mapper stores no login state.
    override fun loginStb(params: LoginParam): ResultCallback<AuthUserEntity> {
      val raw = String.format("password:%s:%s", params.user, params.pass)
      val encoded = Base64.encodeToString(raw.toByteArray(), Base64.NO_WRAP)
      return request(service.loginStb(
          "and",
          v = EnvironmentRegistry.PARAMETER_TERMINAL,
          m = "4.8.11",
          requestId = params.deviceId,
          ua = encoded,
          key = params.code
      )) { mapStbLogin(it) }
    }

    override fun fetchFollowDetail(page: Int): ResultCallback<FollowListEntity> {
      return request(service.fetchFollowDetail(
          "and",
          v = EnvironmentRegistry.PARAMETER_TERMINAL,
          m = "4.8.11",
          requestId = "all",
          limit = 20,
          sinceId = "desc",
          startIndex = page
      )) { mapFollowDetail(it) }
    }

    override fun verifyLoginCode(params: String): ResultCallback<AuthVerifyCode> {
      return request(service.verifyLoginCode(
          "and",
          v = EnvironmentRegistry.PARAMETER_TERMINAL,
          m = "4.8.11",
          authCode = params
      )) { mapVerifyLoginCode(it) }
    }

    override fun followUser(params: FollowRequest): ResultCallback<FollowEntity> {
      return request(service.followUser(
          "and",
          v = EnvironmentRegistry.PARAMETER_TERMINAL,
          m = "4.8.11",
          userId = params.userId,
          titleId = params.targetId,
          requestId = params.type
      )) { mapFollowUser(it) }
    }

    // Unlike the credential login, the auth code is sent in ua as given, without Base64 encoding.
    override fun authenticateByAuthCode(params: String): ResultCallback<AuthUserEntity> {
      return request(service.authenticateUserByAuthCode(
          "and",
          v = EnvironmentRegistry.PARAMETER_TERMINAL,
          m = "4.8.11",
          requestId = "login",
          ua = params,
          platformId = 1
      )) { mapAuthCodeLogin(it) }
    }

    override fun addToMyList(params: PostMyListParam): ResultCallback<PostMyListEntity> {
      return request(service.addToMyList(
          "and",
          v = EnvironmentRegistry.PARAMETER_TERMINAL,
          m = "4.8.11",
          key = params.mode,
          requestId = params.episodeId,
          m2 = params.platform
      )) { mapPostMyList(it) }
    }

    // The logout request carries the current bearer token. Its mapper clears the local login state
    // whatever status comes back.
    override fun logout(): ResultCallback<Boolean> {
      return request(service.refreshAuthUser(
          "and",
          v = EnvironmentRegistry.PARAMETER_TERMINAL,
          m = "4.8.11",
          requestId = "logout",
          platformId = 1,
          authToken = "Bearer " + getLoginToken()
      )) { mapLogout(it) }
    }

    // Only status 200 can succeed. Even then, membership "2" returns UnknownError before anything
    // is written, so a rejected login leaves the earlier stored state untouched.
    private fun mapCredentialLogin(it: AuthUserEntity, params: CredentialsParam): ResultCallback<AuthUserEntity> {
      return when (it.status) {
        200 -> {
          val premiumCode = it.response?.userInfo?.membership

          if (premiumCode == "2") ErrorResult(UnknownError)
          else {
            setMobileMember(false)
            saveLoginToken(it.response?.jwt)
            // Among these login mappers, only the credential login stores the submitted user
            // value. The auth-code and purchase logins reset the user id to an empty string.
            setUserId(params.user)
            setPpid(it.response?.userInfo?.userId)
            setMemberShip(it.response?.userInfo?.premiumUser)
            setMembershipType(it.response?.userInfo?.membership)
            SuccessResult(it)
          }
        }
        // 401 maps to UnknownError and 407 to SessionExpiredError. Status 1000 maps to EmptyError,
        // and any other status, for example 500, falls to UnknownError.
        401 -> ErrorResult(UnknownError)
        407 -> ErrorResult(SessionExpiredError)
        1000 -> ErrorResult(Failure.EmptyError)
        else -> ErrorResult(UnknownError)
      }
    }

    // Status 1000 is checked before responseCode, so it always gives EmptyError. After that,
    // responseCode 1 succeeds, 8 gives UnknownError, 99999 carries the server message in
    // MessageError, and every other code gives EmptyError.
    private fun mapAutoLogin(it: AuthUserEntity): ResultCallback<AuthUserEntity> {
      if (it.status == 1000) {
        return ErrorResult(Failure.EmptyError)
      }

      when (it.responseCode) {
        1 -> {
          val jwt = it.response?.jwt

          // A success with a null or blank jwt writes nothing, so the token and flags from the
          // earlier login remain.
          if (jwt.isNullOrBlank()) return SuccessResult(it)

          // The user id is not written on this path, so the value stored by the last credential or
          // auth-code login stays.
          jwt.saveLoginToken(jwt)
          jwt.setMobileMember(false)
          jwt.setPpid(it.response?.userInfo?.userId)
          jwt.setMemberShip(it.response?.userInfo?.premiumUser)
          jwt.setMembershipType(it.response?.userInfo?.membership)
          return SuccessResult(it)
        }

        8 -> return ErrorResult(UnknownError)
        99999 -> return ErrorResult(Failure.MessageError(it.message))
        else -> return ErrorResult(Failure.EmptyError)
      }
    }

    // When responseCode is 1 the result is a success even if the token is blank. In that case no
    // state is written.
    private fun mapPurchaseLogin(it: AuthUserEntity): ResultCallback<AuthUserEntity> {
      if (it.status == 1000) {
        return ErrorResult(Failure.EmptyError)
      } else if (it.responseCode != 1) {
        return ErrorResult(UnknownError)
      } else {
        val token = it.response?.jwt

        if (!token.isNullOrBlank()) {
          // A purchase login marks the user as a mobile member, clears the user id, and stores
          // userInfo.userId both as ppid and as the in-app id.
          setMobileMember(true)
          saveLoginToken(it.response?.jwt)
          setUserId("")
          setPpid(it.response?.userInfo?.userId)
          saveInAppId(it.response?.userInfo?.userId)
          setMemberShip(it.response?.userInfo?.premiumUser)
          setMembershipType(it.response?.userInfo?.membership)
        }
      }
      return SuccessResult(it)
    }

    // This is the shared list-and-action pattern: status 1000 is checked first and gives
    // EmptyError, and any responseCode other than 1 gives UnknownError. mapMyList, mapFollowUser,
    // mapPostMyList and mapFollowDetail repeat it.
    private fun mapFollowHistory(it: FollowListEntity): ResultCallback<FollowListEntity> {
      return when {
        it.status == 1000 -> ErrorResult(Failure.EmptyError)
        it.responseCode != 1 -> ErrorResult(UnknownError)
        else -> SuccessResult(it)
      }
    }

    private fun mapMyList(it: MyListEntity): ResultCallback<MyListEntity> {
      return when {
        it.status == 1000 -> ErrorResult(Failure.EmptyError)
        it.responseCode != 1 -> ErrorResult(UnknownError)
        else -> SuccessResult(it)
      }
    }

    // Only responseCode is checked here, and a failure maps to EmptyError rather than
    // UnknownError. mapVerifyLoginCode behaves the same way.
    private fun mapStatusBlock(it: AuthStatusBlock): ResultCallback<AuthStatusBlock> {
      return if (it.responseCode != 1) ErrorResult(Failure.EmptyError) else SuccessResult(it)
    }

    private fun mapBillingAuth(it: AuthUserEntity): ResultCallback<AuthUserEntity> {
      return when {
        it.status == 1000 -> ErrorResult(Failure.EmptyError)
        it.responseCode == 1 -> {
          // The in-app id is saved only when userId is non-null. A null userId still counts as a
          // success and keeps the previously stored id.
          it.userId?.let { saveInAppId(it) }
          SuccessResult(it)
        }

        else -> ErrorResult(UnknownError)
      }
    }

    private fun mapVerifyLoginCode(it: AuthVerifyCode): ResultCallback<AuthVerifyCode> {
      return if (it.responseCode != 1) {
        ErrorResult(Failure.EmptyError)
      } else {
        SuccessResult(it)
      }
    }

    private fun mapFollowUser(it: FollowEntity): ResultCallback<FollowEntity> {
      return when {
        it.status == 1000 -> ErrorResult(Failure.EmptyError)
        it.responseCode != 1 -> ErrorResult(UnknownError)
        else -> SuccessResult(it)
      }
    }

    // This matches mapCredentialLogin status for status. The difference is that the user id is
    // cleared, because no user value is supplied with an auth code.
    private fun mapAuthCodeLogin(it: AuthUserEntity): ResultCallback<AuthUserEntity> {
      return when (it.status) {
        200 -> {
          val premiumCode = it.response?.userInfo?.membership

          if (premiumCode == "2") ErrorResult(UnknownError)
          else {
            setMobileMember(false)
            saveLoginToken(it.response?.jwt)
            setUserId("")
            setPpid(it.response?.userInfo?.userId)
            setMemberShip(it.response?.userInfo?.premiumUser)
            setMembershipType(it.response?.userInfo?.membership)
            SuccessResult(it)
          }
        }

        401 -> ErrorResult(UnknownError)
        407 -> ErrorResult(SessionExpiredError)
        1000 -> ErrorResult(Failure.EmptyError)
        else -> ErrorResult(UnknownError)
      }
    }


    private fun mapPostMyList(it: PostMyListEntity): ResultCallback<PostMyListEntity> {
      return when {
        it.status == 1000 -> ErrorResult(Failure.EmptyError)
        it.responseCode != 1 -> ErrorResult(UnknownError)
        else -> SuccessResult(it)
      }
    }

    private fun mapFollowDetail(it: FollowListEntity): ResultCallback<FollowListEntity> {
      return when {
        it.status == 1000 -> ErrorResult(Failure.EmptyError)
        it.responseCode != 1 -> ErrorResult(UnknownError)
        else -> SuccessResult(it)
      }
    }

    // Status is checked before responseCode. Any status other than 401, 407 or 1000, including
    // 200, then needs responseCode 1 to succeed; otherwise the result is EmptyError.
    private fun mapStbLogin(it: AuthUserEntity): ResultCallback<AuthUserEntity> {
      return when (it.status) {
        401 -> ErrorResult(UnknownError)
        407 -> ErrorResult(SessionExpiredError)
        1000 -> ErrorResult(Failure.EmptyError)
        else -> {
          if (it.responseCode == 1) SuccessResult(it)
          else ErrorResult(Failure.EmptyError)
        }
      }
    }

    private fun mapLogout(it: AuthUserEntity): ResultCallback<Boolean> {
      // Clearing happens before the status check, so even a status 1000 reply logs the user out
      // locally. If request fails before this mapper runs, for example on a missing network, a
      // non-2xx reply or an exception, the stored state is kept.
      clearLoginState()
      if (it.status == 1000) {
        return ErrorResult(Failure.EmptyError)
      }
      return SuccessResult(true)
    }

    // Transform data call to response error handler
    private fun <T : Any, R> request(call: Call<T>, transform: (T) -> ResultCallback<R>): ResultCallback<R> {
      return try {
        // When the network handler reports no support, NetworkError is returned without executing
        // the call.
        if (!networkHandler.isSupported) {
          return ErrorResult(Failure.NetworkError)
        } else {
          val response = call.execute()
          // A non-2xx reply or a null body returns UnknownError and skips the mapper, so no login
          // state is written or cleared.
          return if (response.isSuccessful && response.body() != null) {
            transform((response.body())!!)
          } else ErrorResult(UnknownError)
        }
      } catch (exception: RuntimeException) {
        logError(exception)
        return ErrorResult(Failure.EmptyError)
      } catch (exception: IOException) {
        logError(exception)
        return ErrorResult(Failure.EmptyError)
      }
    }
  }
}
