package com.google.android.gms.ads.interstitial;

// Stand-in for Google Mobile Ads (not served by any registry).

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
