package com.google.android.gms.ads.rewarded;

// Stand-in for Google Mobile Ads (not served by any registry): what a watched rewarded ad grants.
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
