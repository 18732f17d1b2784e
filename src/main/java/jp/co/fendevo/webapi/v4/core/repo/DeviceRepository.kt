package jp.co.fendevo.webapi.v4.core.repo

import apiclient.ApiClientHolder
import retrofit2.Call

/**
 * Same pass-through pattern as CarrierRepository, for ApiService. Every method except getList
 * forwards its arguments unchanged and in the same order.
 */
class DeviceRepository : ApiService {

    /**
     * Built once on first access and cached for this instance. Kotlin's default lazy mode
     * synchronizes that build, so concurrent first calls still share a single proxy. Each new
     * DeviceRepository builds its own proxy.
     */
    private val apiLazy by lazy { createApi() }

    private fun createApi(): ApiService {
        return ApiClientHolder.instance.retrofit().create(ApiService::class.java)
    }

    private fun api(): ApiService {
        return apiLazy
    }

    /**
     * Returned Calls have not run yet; the caller executes or enqueues them. A Retrofit Call runs
     * only once, so clone it to retry.
     */
    override fun getByDeviceMode(device: String, platform: String, terminal: String, apkv: String?, mode: String): Call<*> {
        return api().getByDeviceMode(device, platform, terminal, apkv, mode)
    }

    override fun fetchSimple(device: String?, terminal: String?, apkv: String?): Call<*> {
        return api().fetchSimple(device, terminal, apkv)
    }

    override fun getCarrierItem(number: Int, carrier: String, terminal: String, apkv: String, option: String?): Call<*> {
        return api().getCarrierItem(number, carrier, terminal, apkv, option)
    }

    override fun fetchRange(device: String?, terminal: String?, apkv: String?, page: Int, limit: Int, option: String?): Call<*> {
        return api().fetchRange(device, terminal, apkv, page, limit, option)
    }

    override fun getDeviceGrid(device: String, terminal: String, apkv: String?, page: Int, limit: Int, offset: Int, count: Int): Call<*> {
        return api().getDeviceGrid(device, terminal, apkv, page, limit, offset, count)
    }

    override fun listByDeviceMode(device: String, platform: String, terminal: String, apkv: String?, page: Int, limit: Int, mode: String): Call<*> {
        return api().listByDeviceMode(device, platform, terminal, apkv, page, limit, mode)
    }

    /**
     * Here option sits between page and limit, unlike in fetchRange. page, limit and offset are
     * all Int, so a reordered argument changes the request without a compile error.
     */
    override fun fetchPaged(device: String?, terminal: String?, apkv: String?, page: Int, option: String?, limit: Int, offset: Int): Call<*> {
        return api().fetchPaged(device, terminal, apkv, page, option, limit, offset)
    }

    override fun fetchById(device: String?, terminal: String?, apkv: String?, number: Int): Call<*> {
        return api().fetchById(device, terminal, apkv, number)
    }

    override fun getDeviceInfo(device: String, terminal: String, apkv: String?): Call<*> {
        return api().getDeviceInfo(device, terminal, apkv)
    }

    override fun getDeviceDetail(device: String, terminal: String?, apkv: String?, option: String?): Call<*> {
        return api().getDeviceDetail(device, terminal, apkv, option)
    }

    /**
     * Only optionalNumber accepts null; number is a plain Int.
     */
    override fun fetchOptional(number: Int, optionalNumber: Int?, device: String?, terminal: String?, apkv: String?): Call<*> {
        return api().fetchOptional(number, optionalNumber, device, terminal, apkv)
    }

    override fun fetchByNumber(device: String?, terminal: String?, apkv: String?, number: Int): Call<*> {
        return api().fetchByNumber(device, terminal, apkv, number)
    }

    override fun getDeviceItem(device: String, terminal: String, apkv: String?, number: Int): Call<*> {
        return api().getDeviceItem(device, terminal, apkv, number)
    }

    override fun getById(id: String, device: String, terminal: String, apkv: String): Call<*> {
        return api().getById(id, device, terminal, apkv)
    }

    override fun fetchFiltered(device: String?, terminal: String?, apkv: String?, number: Int, option: String?, filter: String?, order: String?): Call<*> {
        return api().fetchFiltered(device, terminal, apkv, number, option, filter, order)
    }

    override fun fetchList(device: String?, terminal: String?, apkv: String?, mode: String?, option: String?, page: Int, limit: Int): Call<*> {
        return api().fetchList(device, terminal, apkv, mode, option, page, limit)
    }

    override fun getCornerList(device: String?, terminal: String?, apkv: String?, category: String?, number: Int, option: String?, page: Int, limit: Int): Call<*> {
        return api().getCornerList(device, terminal, apkv, category, number, option, page, limit)
    }

    override fun fetchSummary(device: String?, terminal: String?, apkv: String?): Call<*> {
        return api().fetchSummary(device, terminal, apkv)
    }

    override fun fetchItem(device: String?, terminal: String?, apkv: String?, option: String?, number: Int): Call<*> {
        return api().fetchItem(device, terminal, apkv, option, number)
    }

    override fun getPlatformList(number: Int, device: String, platform: String, terminal: String, apkv: String?, page: Int, limit: Int): Call<*> {
        return api().getPlatformList(number, device, platform, terminal, apkv, page, limit)
    }

    override fun fetchDetail(device: String?, terminal: String?, apkv: String?, number: Int, option: String?, filter: String?): Call<*> {
        return api().fetchDetail(device, terminal, apkv, number, option, filter)
    }

    /**
     * Ten arguments are forwarded by position. page, number, limit and offset are all Int, and
     * option, filter and mode are all String?, so swapping two of them still compiles.
     */
    override fun search(device: String?, terminal: String?, apkv: String?, mode: String?, number: Int, option: String?, page: Int, filter: String?, limit: Int, offset: Int): Call<*> {
        return api().search(device, terminal, apkv, mode, number, option, page, filter, limit, offset)
    }

    override fun getDeviceFiltered(device: String, terminal: String, apkv: String?, number: Int, option: String?, page: Int, limit: Int): Call<*> {
        return api().getDeviceFiltered(device, terminal, apkv, number, option, page, limit)
    }

    override fun getDevicePage(device: String, terminal: String, apkv: String?, page: Int, limit: Int): Call<*> {
        return api().getDevicePage(device, terminal, apkv, page, limit)
    }

    override fun getCarrierEntry(number: Int, carrier: String, terminal: String, apkv: String): Call<*> {
        return api().getCarrierEntry(number, carrier, terminal, apkv)
    }

    override fun getDeviceEntries(number: Int, device: String, terminal: String, apkv: String, page: Int, limit: Int, offset: Int, option: String?): Call<*> {
        return api().getDeviceEntries(number, device, terminal, apkv, page, limit, offset, option)
    }

    override fun getDeviceEntry(device: String, terminal: String, apkv: String?, number: Int): Call<*> {
        return api().getDeviceEntry(device, terminal, apkv, number)
    }

    override fun getDeviceStatus(device: String, terminal: String, apkv: String?): Call<*> {
        return api().getDeviceStatus(device, terminal, apkv)
    }

    /**
     * Routing depends on category alone. The match is exact and case-sensitive, and a null
     * category never equals "corner", so null and every other value go to getList. In the "corner"
     * case the same arguments, category included, go to getCornerList.
     */
    override fun getList(device: String?, terminal: String?, apkv: String?, category: String?, number: Int, option: String?, page: Int, limit: Int): Call<*> {
        // "corner" lists are served by getCornerList
        return if (category == "corner") {
            api().getCornerList(device, terminal, apkv, category, number, option, page, limit)
        } else {
            api().getList(device, terminal, apkv, category, number, option, page, limit)
        }
    }

    override fun getDeviceRange(device: String, terminal: String, apkv: String?, page: Int, limit: Int): Call<*> {
        return api().getDeviceRange(device, terminal, apkv, page, limit)
    }

    override fun getPlatformInfo(device: String, platform: String, terminal: String, apkv: String?): Call<*> {
        return api().getPlatformInfo(device, platform, terminal, apkv)
    }

    override fun getDeviceData(device: String, terminal: String?, apkv: String?): Call<*> {
        return api().getDeviceData(device, terminal, apkv)
    }

    override fun getDeviceRecord(device: String, terminal: String, apkv: String?, number: Int): Call<*> {
        return api().getDeviceRecord(device, terminal, apkv, number)
    }

    override fun getDeviceRecords(device: String, terminal: String, apkv: String?, page: Int, limit: Int): Call<*> {
        return api().getDeviceRecords(device, terminal, apkv, page, limit)
    }

    override fun fetchConfig(device: String?, terminal: String?, apkv: String?): Call<*> {
        return api().fetchConfig(device, terminal, apkv)
    }

    override fun getDeviceQuery(device: String, terminal: String, apkv: String?, option: String?, page: Int, limit: Int, filter: String?): Call<*> {
        return api().getDeviceQuery(device, terminal, apkv, option, page, limit, filter)
    }

    override fun getDeviceSettings(device: String, terminal: String, apkv: String?): Call<*> {
        return api().getDeviceSettings(device, terminal, apkv)
    }

    override fun fetchWithOption(device: String?, terminal: String?, apkv: String?, number: Int, optionalNumber: Int?, option: String?): Call<*> {
        return api().fetchWithOption(device, terminal, apkv, number, optionalNumber, option)
    }

    /**
     * versionName takes the place apkv holds in the other methods, and it must be non-null.
     */
    override fun checkVersion(device: String, terminal: String?, versionName: String, option: String?, page: Int, limit: Int): Call<*> {
        return api().checkVersion(device, terminal, versionName, option, page, limit)
    }

    override fun fetchSection(device: String?, terminal: String?, apkv: String?, mode: String?, page: Int, limit: Int, option: String?): Call<*> {
        return api().fetchSection(device, terminal, apkv, mode, page, limit, option)
    }

    /**
     * freeWorld is the only non-null String among thirteen arguments.
     */
    override fun searchFreeWorld(device: String?, terminal: String?, apkv: String?, freeWorld: String, keyword: String?, category: String?, genre: String?, order: String?, filter: String?, page: Int, limit: Int, option: String?, mode: String?): Call<*> {
        return api().searchFreeWorld(device, terminal, apkv, freeWorld, keyword, category, genre, order, filter, page, limit, option, mode)
    }

    override fun getPlatformEntries(number: Int, device: String, platform: String, terminal: String, apkv: String?, page: Int, limit: Int): Call<*> {
        return api().getPlatformEntries(number, device, platform, terminal, apkv, page, limit)
    }

    override fun getPlatformStatus(device: String, platform: String, terminal: String, apkv: String?): Call<*> {
        return api().getPlatformStatus(device, platform, terminal, apkv)
    }

    /**
     * number comes first and jwt last, unlike most methods here; forwarding keeps that order.
     */
    override fun sendToken(number: Int, device: String?, terminal: String?, apkv: String?, jwt: String): Call<*> {
        return api().sendToken(number, device, terminal, apkv, jwt)
    }

}
