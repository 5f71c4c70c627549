// Stand-in for the ad SDK's reward item (not served by any registry here): an amount and a type.
package com.google.android.gms.ads.rewarded;

/**
 * A class in this stub, while the SDK's RewardItem is an interface.
 */
public class RewardItem {

    private final int amount;
    private final String type;

    RewardItem(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }
}
