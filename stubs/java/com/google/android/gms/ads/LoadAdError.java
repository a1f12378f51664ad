// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads): why an ad did not load.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** This stand-in has no ad network: every load ends in "no fill", told on the main thread as the SDK does. */
    public static void postNoFill(AdFailure failure) {
        new Handler(Looper.getMainLooper()).post(() -> failure.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill")));
    }

    public interface AdFailure {
        void onAdFailedToLoad(LoadAdError error);
    }
}
