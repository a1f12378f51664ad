// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads): the native ad loader.
// No ad network is reachable, so every load ends in "no fill".
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final AdListener adListener;

    private AdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request is ignored and the native-ad listener is never called. Only the AdListener hears
     * of the failure.
     */
    public void loadAd(AdRequest request) {
        if (adListener != null) {
            LoadAdError.postNoFill(adListener::onAdFailedToLoad);
        }
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            if (nativeAdListener == null) {
                throw new IllegalStateException("No ad format was requested.");
            }
            return new AdLoader(adListener);
        }
    }
}
