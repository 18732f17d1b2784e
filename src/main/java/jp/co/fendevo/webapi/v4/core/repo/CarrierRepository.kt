/*
 * Exposes the carrier and account endpoints of WebApiService (login, token checks, purchase
 * checks, follows and my-list) through a class that implements that same interface, so callers can
 * hold it wherever a WebApiService is expected. Every override calls api(), which returns a
 * Retrofit proxy built on first use and then kept in apiLazy for the life of the instance. That
 * proxy is the only state the class keeps, and no override changes, checks or reorders any
 * argument. Failures surface later, when the returned Call is run.
 */
package jp.co.fendevo.webapi.v4.core.repo

import apiclient.ApiClientHolder
import jp.co.fendevo.webapi.v4.core.model.AuthStatusBlock
import jp.co.fendevo.webapi.v4.core.model.AuthUserEntity
import jp.co.fendevo.webapi.v4.core.model.AuthVerifyCode
import jp.co.fendevo.webapi.v4.core.model.FollowEntity
import jp.co.fendevo.webapi.v4.core.model.FollowListEntity
import jp.co.fendevo.webapi.v4.core.model.MyListEntity
import jp.co.fendevo.webapi.v4.core.model.PostMyListEntity
import retrofit2.Call

class CarrierRepository : WebApiService {

    /**
     * Built on first access, which happens on the first call to any override. Kotlin's default
     * lazy is synchronized, so concurrent first calls on one instance still share one proxy. A
     * second CarrierRepository builds its own.
     */
    private val apiLazy by lazy { createApi() }

    /**
     * Retrofit builds an implementation of the annotated interface. It runs only from the lazy
     * initializer, so at most once per instance.
     */
    private fun createApi(): WebApiService {
        return ApiClientHolder.instance.retrofit().create(WebApiService::class.java)
    }

    /**
     * Each override goes through here instead of touching apiLazy, so where and when the proxy is
     * created stays in one place.
     */
    private fun api(): WebApiService {
        return apiLazy
    }

    /**
     * Each method only returns the Call; nothing is sent until the caller executes or enqueues it.
     * page and limit are both Int, so their order must match the interface exactly. The parameters
     * carry the names AuthRepositoryImpl passes them by (v terminal, m app version, ...).
     */
    override fun fetchFollowHistory(carrier: String, v: String, m: String, limit: Int, order: String, offset: Int): Call<FollowListEntity> {
        // limit and offset are both Int with order between them, so swapping them still compiles
        // but changes the request.
        return api().fetchFollowHistory(carrier, v, m, limit, order, offset)
    }

    /**
     * authToken may be null and is handed on unchanged; what goes out for a null is set by the
     * annotations on the WebApiService method.
     */
    override fun authenticateUserByToken(carrier: String, v: String, m: String, requestId: String, platformId: Int, authToken: String?): Call<AuthUserEntity> {
        return api().authenticateUserByToken(carrier, v, m, requestId, platformId, authToken)
    }

    override fun fetchFollowDetail(carrier: String, v: String, m: String, requestId: String, limit: Int, sinceId: String, startIndex: Int): Call<FollowListEntity> {
        return api().fetchFollowDetail(carrier, v, m, requestId, limit, sinceId, startIndex)
    }

    override fun refreshAuthUser(carrier: String, v: String, m: String, requestId: String, platformId: Int, authToken: String?): Call<AuthUserEntity> {
        return api().refreshAuthUser(carrier, v, m, requestId, platformId, authToken)
    }

    override fun authenticateUserByCredential(carrier: String, v: String, m: String, requestId: String, ua: String, platformId: Int): Call<AuthUserEntity> {
        return api().authenticateUserByCredential(carrier, v, m, requestId, ua, platformId)
    }

    override fun loginStb(carrier: String, v: String, m: String, requestId: String, ua: String, key: String?): Call<AuthUserEntity> {
        return api().loginStb(carrier, v, m, requestId, ua, key)
    }

    /**
     * The shortest request here: just the three common values plus an optional auth code.
     */
    override fun verifyLoginCode(carrier: String, v: String, m: String, authCode: String?): Call<AuthVerifyCode> {
        return api().verifyLoginCode(carrier, v, m, authCode)
    }

    override fun fetchBillingAuth(carrier: String, v: String, m: String, fdn: String?): Call<AuthUserEntity> {
        return api().fetchBillingAuth(carrier, v, m, fdn)
    }

    override fun fetchMyList(carrier: String, v: String, m: String, requestId: String, limit: Int, sinceId: String, startIndex: Int): Call<MyListEntity> {
        return api().fetchMyList(carrier, v, m, requestId, limit, sinceId, startIndex)
    }

    override fun verifyPurchaseToken(carrier: String, v: String, m: String, purchaseToken: String, packageName: String, userId: String?): Call<AuthUserEntity> {
        return api().verifyPurchaseToken(carrier, v, m, purchaseToken, packageName, userId)
    }

    /**
     * requestId is an Int here but a String in the other methods, and m and m2 are both String, so
     * mixing them up compiles.
     */
    override fun addToMyList(carrier: String, v: String, m: String, key: String, requestId: Int, m2: String): Call<PostMyListEntity> {
        return api().addToMyList(carrier, v, m, key, requestId, m2)
    }

    override fun authenticateUserByAuthCode(carrier: String, v: String, m: String, requestId: String, ua: String, platformId: Int): Call<AuthUserEntity> {
        return api().authenticateUserByAuthCode(carrier, v, m, requestId, ua, platformId)
    }

    override fun fetchStatusBlock(carrier: String, v: String, m: String): Call<AuthStatusBlock> {
        return api().fetchStatusBlock(carrier, v, m)
    }

    override fun followUser(carrier: String, v: String, m: String, userId: String, requestId: String, titleId: String): Call<FollowEntity> {
        return api().followUser(carrier, v, m, userId, requestId, titleId)
    }

}
