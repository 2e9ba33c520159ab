/*
 * Lazily builds one shared Retrofit instance and caches the StoreApi and DigitsApi proxies created
 * from it, using double-checked locking over volatile fields. Both APIs share one OkHttp client,
 * so the cart headers, bearer token and 20-second timeouts apply to every call. Only the context
 * passed on first use reaches the interceptors.
 */
package com.mitatra.app.data.remote

import android.content.Context
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitInstance {
    @Volatile
    private var retrofit: Retrofit? = null

    @Volatile
    private var api: StoreApi? = null

    @Volatile
    private var digitsApi: DigitsApi? = null

    fun get(context: Context): StoreApi {
        return api ?: synchronized(this) {
            // The second null check inside the lock stops two racing threads from each creating
            // and storing a proxy.
            api ?: createRetrofit(context).create(StoreApi::class.java).also { api = it }
        }
    }

    fun digits(context: Context): DigitsApi {
        return digitsApi ?: synchronized(this) {
            digitsApi ?: createRetrofit(context).create(DigitsApi::class.java).also { digitsApi = it }
        }
    }

    private fun createRetrofit(context: Context): Retrofit {
        // The lock is already held when called from get or digits; Kotlin's synchronized is
        // reentrant, so this nested block does not deadlock.
        return retrofit ?: synchronized(this) {
            retrofit ?: buildRetrofit(context).also { retrofit = it }
        }
    }

    private fun buildRetrofit(context: Context): Retrofit {
        val logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.NONE
        }
        // Interceptors run in the order added, so CartSessionInterceptor sees the request first
        // and the response last; the logging level is NONE, so it records nothing.
        val okHttp = OkHttpClient.Builder()
            .addInterceptor(CartSessionInterceptor(context))
            .addInterceptor(AuthInterceptor(context))
            .addInterceptor(logging)
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()
        return Retrofit.Builder()
            // The system property mitatra.apiBaseUrl points runs and tests at another server.
            .baseUrl(System.getProperty("mitatra.apiBaseUrl") ?: "https://www.store.example/")
            .client(okHttp)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
