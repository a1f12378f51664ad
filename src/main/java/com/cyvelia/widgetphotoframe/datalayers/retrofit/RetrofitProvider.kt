/*
 * Builds Retrofit services against a server address read from a system property, with Gson
 * conversion and callbacks delivered on the main thread. Ad services use the "ads/" path under
 * that address and consent services the "consent/" path.
 */
package com.cyvelia.widgetphotoframe.datalayers.retrofit

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitProvider {
    /** System property holding the base address (ending in "/") of the ad, consent and store server. */
    const val SERVER_URL_PROPERTY = "app.server.url"

    /**
     * The value is concatenated as is, so it must end in "/" for the suffix to form its own path
     * segment; for example, base "X/" gives "X/ads/".
     */
    private fun serverUrl(): String = System.getProperty(SERVER_URL_PROPERTY) ?: "https://server.invalid/"

    fun <T> createAdService(service: Class<T>): T = create(serverUrl() + "ads/", service)

    fun <T> createConsentService(service: Class<T>): T = create(serverUrl() + "consent/", service)

    private fun <T> create(baseUrl: String, service: Class<T>): T =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
            .create(service)
}
