package com.google.android.gms.ads.rewarded;

// Stand-in for Google Mobile Ads (not served by any registry).

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
