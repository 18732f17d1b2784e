package apiclient

import environment.EnvironmentRegistry
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one Retrofit client of the app's REST API, built for the base URL EnvironmentRegistry names
 * and built again when that setting changes.
 */
class ApiClientHolder private constructor() {

    private var retrofit: Retrofit? = null

    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .cookieJar(SessionCookieJar())
            .build()
    }

    @Synchronized
    fun retrofit(): Retrofit {
        val baseUrl = EnvironmentRegistry.getBaseUrl()
        retrofit?.let { if (it.baseUrl().toString() == baseUrl) return it }
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .also { retrofit = it }
    }

    companion object {
        @JvmStatic
        val instance: ApiClientHolder = ApiClientHolder()
    }
}
