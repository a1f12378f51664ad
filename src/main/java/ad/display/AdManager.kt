/*
 * Requests AdMob banner, interstitial and native ads, and places them in containers the caller
 * supplies or shows them on an activity. Every load first checks two preference flags through
 * canShowAds, and every request is built by adRequest. The interstitial lives in one shared field:
 * loadInterstitial fills it asynchronously and displayInterstitial consumes it. loadInterstitial
 * must therefore run again, and finish, before the next interstitial can appear.
 */
package ad.display

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.common.module.storage.AppPref
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * The banner, interstitial and native ad slots. A slot shows ads only while ads are not removed and
 * the consent choice is stored; otherwise, or when no ad loads, its view is hidden.
 */
object AdManager {
    private const val BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID"
    private const val INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID"
    private const val NATIVE_AD_UNIT_ID = "YOUR_NATIVE_AD_UNIT_ID"

    /**
     * Holds at most one loaded interstitial. Each successful load replaces it, and a failed load
     * or a show clears it.
     */
    private var interstitialAd: InterstitialAd? = null

    private fun canShowAds(): Boolean {
        val prefs = AppPref.getInstance().sharedPreferences
        // Both flags default to false, so no ad is requested until a consent choice is stored,
        // even when ads are not removed.
        return !prefs.getBoolean("REMOVE_ADS_KEY", false) && prefs.getBoolean("ADS_CONSENT_SET_KEY", false)
    }

    private fun adRequest(): AdRequest {
        val builder = AdRequest.Builder()
        // With this flag set, the "npa" extra with value "1" asks for non-personalised ads;
        // otherwise the request has no extras.
        if (AppPref.getInstance().sharedPreferences.getBoolean("SHOW_NON_PERSONALIZE_ADS_KEY", false)) {
            val extras = Bundle()
            extras.putString("npa", "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        return builder.build()
    }

    fun loadBanner(activity: Activity, container: ViewGroup?) {
        // A null container means nothing is requested and no visibility changes.
        if (container == null) return
        if (!canShowAds()) {
            container.visibility = View.GONE
            return
        }
        val adView = AdView(activity)
        adView.setAdSize(AdSize.BANNER)
        adView.setAdUnitId(BANNER_AD_UNIT_ID)
        adView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                container.visibility = View.VISIBLE
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                container.visibility = View.GONE
            }
        })
        // Clearing first keeps a repeated call from stacking a second AdView in the same
        // container.
        container.removeAllViews()
        container.addView(adView)
        adView.loadAd(adRequest())
    }

    fun displayBanner(activity: Activity, container: ViewGroup?) = loadBanner(activity, container)

    fun loadInterstitial(activity: Activity) {
        if (!canShowAds()) return
        InterstitialAd.load(activity, INTERSTITIAL_AD_UNIT_ID, adRequest(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                interstitialAd = ad
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                interstitialAd = null
            }
        })
    }

    /** Shows the interstitial loaded by loadInterstitial, once. */
    fun displayInterstitial(activity: Activity) {
        val ad = interstitialAd ?: return
        // The field is cleared before the check, so an ad loaded while ads were allowed but
        // disallowed by now is dropped unshown.
        interstitialAd = null
        if (canShowAds()) ad.show(activity)
    }

    /** hideOnFailure: the slot is GONE rather than INVISIBLE when no ad loads. */
    fun displayNativeAd(activity: Activity, container: ViewGroup?, hideOnFailure: Boolean) {
        if (container == null) return
        if (!canShowAds()) {
            container.visibility = View.GONE
            return
        }
        AdLoader.Builder(activity, NATIVE_AD_UNIT_ID)
            .forNativeAd { nativeAd ->
                val adView = NativeAdView(activity)
                val headline = TextView(activity)
                headline.text = nativeAd.headline
                adView.addView(headline)
                // setNativeAd runs after the headline view is registered, so that view is tied to
                // the ad.
                adView.setHeadlineView(headline)
                adView.setNativeAd(nativeAd)
                // Each delivered native ad replaces whatever the container held.
                container.removeAllViews()
                container.addView(adView)
                container.visibility = View.VISIBLE
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // Views from an earlier ad stay in the container; only its visibility changes.
                    container.visibility = if (hideOnFailure) View.GONE else View.INVISIBLE
                }
            })
            .build()
            .loadAd(adRequest())
    }
}
