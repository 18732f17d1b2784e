package jp.co.fendevo.webapi.v4.core.repo

import apiclient.ApiClientHolder
import retrofit2.Call

/**
 * Implements WebApiService by forwarding each call unchanged to a Retrofit-generated proxy of the
 * same interface. Callers can hold this type wherever the interface is expected.
 */
class CarrierRepository : WebApiService {

    /**
     * The proxy is built on first use and reused for the life of this repository. Kotlin's default
     * lazy mode synchronizes that first build across threads. If the holder's Retrofit changes
     * later, this repository keeps the old proxy.
     */
    private val apiLazy by lazy { createApi() }

    private fun createApi(): WebApiService {
        return ApiClientHolder.instance.retrofit().create(WebApiService::class.java)
    }

    private fun api(): WebApiService {
        return apiLazy
    }

    /**
     * Each method only returns the Call; nothing is sent until the caller executes or enqueues it.
     * page and limit are both Int, so their order must match the interface exactly.
     */
    override fun getSorted(carrier: String, terminal: String, apkv: String, page: Int, sortDesc: String, limit: Int): Call<*> {
        return api().getSorted(carrier, terminal, apkv, page, sortDesc, limit)
    }

    override fun getByMode(carrier: String, terminal: String, apkv: String, mode: String, number: Int, option: String?): Call<*> {
        return api().getByMode(carrier, terminal, apkv, mode, number, option)
    }

    override fun getSortedByMode(carrier: String, terminal: String, apkv: String, mode: String, page: Int, sortDesc: String, limit: Int): Call<*> {
        return api().getSortedByMode(carrier, terminal, apkv, mode, page, sortDesc, limit)
    }

    override fun listByMode(carrier: String, terminal: String, apkv: String, mode: String, number: Int, option: String?): Call<*> {
        return api().listByMode(carrier, terminal, apkv, mode, number, option)
    }

    override fun getByCode(carrier: String, terminal: String, apkv: String, mode: String, code: String, number: Int): Call<*> {
        return api().getByCode(carrier, terminal, apkv, mode, code, number)
    }

    override fun sendCredential(carrier: String, terminal: String, apkv: String, deviceId: String, credential: String, option: String?): Call<*> {
        return api().sendCredential(carrier, terminal, apkv, deviceId, credential, option)
    }

    override fun fetchData(carrier: String, terminal: String, apkv: String, option: String?): Call<*> {
        return api().fetchData(carrier, terminal, apkv, option)
    }

    override fun loadData(carrier: String, terminal: String, apkv: String, option: String?): Call<*> {
        return api().loadData(carrier, terminal, apkv, option)
    }

    override fun listSortedByMode(carrier: String, terminal: String, apkv: String, mode: String, page: Int, sortDesc: String, limit: Int): Call<*> {
        return api().listSortedByMode(carrier, terminal, apkv, mode, page, sortDesc, limit)
    }

    override fun sendReceipt(carrier: String, terminal: String, apkv: String, receipt: String, signature: String, option: String?): Call<*> {
        return api().sendReceipt(carrier, terminal, apkv, receipt, signature, option)
    }

    override fun getByPlatform(carrier: String, terminal: String, apkv: String, mode: String, number: Int, platform: String): Call<*> {
        return api().getByPlatform(carrier, terminal, apkv, mode, number, platform)
    }

    override fun listByCode(carrier: String, terminal: String, apkv: String, mode: String, code: String, number: Int): Call<*> {
        return api().listByCode(carrier, terminal, apkv, mode, code, number)
    }

    override fun getDefault(carrier: String, terminal: String, apkv: String): Call<*> {
        return api().getDefault(carrier, terminal, apkv)
    }

    override fun getByTypeAndId(carrier: String, terminal: String, apkv: String, mode: String, type: String, id: String): Call<*> {
        return api().getByTypeAndId(carrier, terminal, apkv, mode, type, id)
    }

}
