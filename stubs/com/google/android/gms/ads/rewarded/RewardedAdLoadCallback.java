// Stand-in for the ad SDK's rewarded-ad load callback (not served by any registry here): the
// stand-in only ever calls onAdLoaded.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

/**
 * Extends no AdLoadCallback here, unlike the SDK's version.
 */
public abstract class RewardedAdLoadCallback {

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded(RewardedAd ad) {
    }
}
