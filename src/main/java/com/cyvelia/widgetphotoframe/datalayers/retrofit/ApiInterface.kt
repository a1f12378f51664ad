/*
 * Declares the three calls Retrofit builds. One fetches ads by app key, one fetches consent texts
 * with query parameters, and one posts a consent choice as a JSON body.
 */
package com.cyvelia.widgetphotoframe.datalayers.retrofit

import com.common.module.model.AdDataResponse
import com.common.module.model.Consent
import com.common.module.model.ConsentResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface ApiInterface {
    /**
     * appKey becomes a path segment relative to the service's base address, so base X/ads/ with
     * key k requests X/ads/k.
     */
    @GET("{appKey}")
    fun getServerAdsUsingAppKey(@Path("appKey") appKey: String): Call<AdDataResponse>

    @GET("texts")
    fun getConsent(@QueryMap params: HashMap<String, Any>): Call<Consent>

    @POST("selection")
    fun postSelection(@Body map: HashMap<String, Any>): Call<ConsentResponse>
}
