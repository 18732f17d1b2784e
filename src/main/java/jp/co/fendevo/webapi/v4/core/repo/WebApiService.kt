/*
 * Declares the app's HTTP endpoints for Retrofit. Each method returns an unexecuted Call that the
 * caller runs. Form POSTs send url-encoded fields, and GETs send query parameters. Nearly every
 * call carries the same device or platform name, device_name and app_version values. The parameter
 * called carrier goes out as "platform" on some endpoints and as "device" on others.
 */
package jp.co.fendevo.webapi.v4.core.repo

import jp.co.fendevo.webapi.v4.core.model.AuthStatusBlock
import jp.co.fendevo.webapi.v4.core.model.AuthUserEntity
import jp.co.fendevo.webapi.v4.core.model.AuthVerifyCode
import jp.co.fendevo.webapi.v4.core.model.FollowEntity
import jp.co.fendevo.webapi.v4.core.model.FollowListEntity
import jp.co.fendevo.webapi.v4.core.model.MyListEntity
import jp.co.fendevo.webapi.v4.core.model.PostMyListEntity
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface WebApiService {
	/**
	 * Four methods post to auth/user. They differ only in whether a user_credential field, an
	 * auth_code field, or an authorization header identifies the user.
	 */
	@FormUrlEncoded
	@POST("auth/user")
	fun authenticateUserByCredential(
		@Field("platform") carrier: String,
		@Field("device_name") terminal: String,
		@Field("app_version") apkv: String,
		@Field("mode") mode: String,
		@Field("user_credential") code: String,
		@Field("auto_login") autoLogin: Int
	): Call<AuthUserEntity>

	@FormUrlEncoded
	@POST("auth/user")
	fun authenticateUserByAuthCode(
		@Field("platform") carrier: String,
		@Field("device_name") terminal: String,
		@Field("app_version") apkv: String,
		@Field("mode") mode: String,
		@Field("auth_code") code: String,
		@Field("auto_login") autoLogin: Int
	): Call<AuthUserEntity>

	/**
	 * Retrofit omits a null header, so a null token sends the request without authorization.
	 */
	@FormUrlEncoded
	@POST("auth/user")
	fun authenticateUserByToken(
		@Field("platform") carrier: String,
		@Field("device_name") terminal: String,
		@Field("app_version") apkv: String,
		@Field("mode") mode: String,
		@Field("auto_login") autoLogin: Int,
		@Header("authorization") token: String?
	): Call<AuthUserEntity>

	/**
	 * Same fields and header as authenticateUserByToken.
	 */
	@FormUrlEncoded
	@POST("auth/user")
	fun refreshAuthUser(
		@Field("platform") carrier: String,
		@Field("device_name") terminal: String,
		@Field("app_version") apkv: String,
		@Field("mode") mode: String,
		@Field("auto_login") autoLogin: Int,
		@Header("authorization") token: String?
	): Call<AuthUserEntity>

	/**
	 * Retrofit drops a null field, so a null code leaves "code" out of the body.
	 */
	@FormUrlEncoded
	@POST("auth/login-stb")
	fun loginStb(
		@Field("device") carrier: String,
		@Field("device_name") terminal: String,
		@Field("app_version") apkv: String,
		@Field("device_id") deviceId: String,
		@Field("user_credential") credential: String,
		@Field("code") code: String?
	): Call<AuthUserEntity>

	/**
	 * Returns AuthVerifyCode rather than AuthUserEntity.
	 */
	@FormUrlEncoded
	@POST("auth/verify-login-code")
	fun verifyLoginCode(
		@Field("device") carrier: String,
		@Field("device_name") terminal: String,
		@Field("app_version") apkv: String,
		@Field("code") code: String?
	): Call<AuthVerifyCode>

	/**
	 * Sends the platform both as the carrier field named "device" and as a separate nullable
	 * "platform" field.
	 */
	@FormUrlEncoded
	@POST("auth/billing")
	fun fetchBillingAuth(
		@Field("device") carrier: String,
		@Field("device_name") terminal: String,
		@Field("app_version") apkv: String,
		@Field("platform") platform: String?
	): Call<AuthUserEntity>

	// for user follow
	@GET("users/follow/detail")
	fun fetchFollowDetail(
		@Query("device") carrier: String,
		@Query("device_name") terminal: String,
		@Query("app_version") apkv: String,
		@Query("mode") mode: String,
		@Query("episode_limit") limit: Int,
		@Query("episode_sort") sortDesc: String,
		@Query("page") page: Int,
	): Call<FollowListEntity>

	/**
	 * Read-only status check; it sends only the three shared identifiers.
	 */
	@GET("auth/check-status-block")
	fun fetchStatusBlock(
		@Query("platform") carrier: String,
		@Query("device_name") terminal: String,
		@Query("app_version") apkv: String
	): Call<AuthStatusBlock>

	// for history
	@GET("history")
	fun fetchFollowHistory(
		@Query("platform") carrier: String,
		@Query("device_name") terminal: String,
		@Query("app_version") apkv: String,
		@Query("limit") limit: Int,
		@Query("sort") sortDesc: String,
		@Query("page") page: Int,
	): Call<FollowListEntity>

	// for user follow
	@FormUrlEncoded
	@POST("users/follow")
	fun followUser(
		@Field("device") carrier: String,
		@Field("device_name") terminal: String,
		@Field("app_version") apkv: String,
		@Field("mode") mode: String,
		@Field("type") type: String,
		@Field("id") id: String,
	): Call<FollowEntity>

	// for my リスト
	@GET("favorite")
	fun fetchMyList(
		@Query("platform") carrier: String,
		@Query("device_name") terminal: String,
		@Query("app_version") apkv: String,
		@Query("mode") mode: String,
		@Query("limit") limit: Int,
		@Query("sort") sortDesc: String,
		@Query("page") page: Int,
	): Call<MyListEntity>

	/**
	 * receipt and signature carry purchase data; a null user_id is left out of the form.
	 */
	@FormUrlEncoded
	@POST("auth/token")
	fun verifyPurchaseToken(
		@Field("platform") carrier: String,
		@Field("device_name") terminal: String,
		@Field("app_version") apkv: String,
		@Field("receipt") receipt: String,
		@Field("signature") signature: String,
		@Field("user_id") id: String?
	): Call<AuthUserEntity>

	/**
	 * Sends carrier as "device" and platform as a separate field, together with the episode id.
	 */
	@FormUrlEncoded
	@POST("favorite")
	fun addToMyList(
		@Field("device") carrier: String,
		@Field("device_name") terminal: String,
		@Field("app_version") apkv: String,
		@Field("mode") mode: String,
		@Field("episode_id") episodeId: Int,
		@Field("platform") platform: String
	): Call<PostMyListEntity>
}
