// Stand-in for the ad SDK's interstitial ad (not served by any registry here): no ad is fetched or
// shown. A load hands a new ad to the callback at once; showing it reports shown then dismissed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {

    private FullScreenContentCallback callback;

    private InterstitialAd() {
    }

    /** Loads an ad: nothing is fetched, the callback gets a new ad straight away. */
    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback loadCallback) {
        // Calls back at once on the caller's thread, whereas the SDK loads over the network, calls
        // back later and may report a failure.
        loadCallback.onAdLoaded(new InterstitialAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Shows the ad: no screen is opened, the callback hears shown then dismissed. */
    public void show(Activity activity) {
        // onAdImpression is never called here, unlike the SDK, which reports an impression when
        // the ad is shown.
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        }
    }
}
