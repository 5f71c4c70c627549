// Stand-in for the ad SDK's rewarded ad (not served by any registry here): no ad is fetched or
// shown. A load hands a new ad to the callback at once; showing it grants one reward, then reports
// shown and dismissed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {

    private FullScreenContentCallback callback;

    private RewardedAd() {
    }

    /** Loads an ad: nothing is fetched, the callback gets a new ad straight away. */
    public static void load(Context context, String adUnitId, AdRequest request,
                            RewardedAdLoadCallback loadCallback) {
        // Calls back at once, whereas the SDK loads asynchronously and may fail.
        loadCallback.onAdLoaded(new RewardedAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Shows the ad: no screen is opened, the listener gets a reward of 1, then shown and dismissed. */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (rewardListener != null) {
            // The reward is granted before the shown callback here; the SDK grants it only after
            // the ad has been shown and watched.
            rewardListener.onUserEarnedReward(new RewardItem(1, "reward"));
        }
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        }
    }
}
