package com.google.android.gms.ads.interstitial;

// Stand-in for Google Mobile Ads (not served by any registry): a full-screen interstitial.

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdStandIn;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request,
            InterstitialAdLoadCallback loadCallback) {
        // Ignores adUnitId and request and calls back before load returns, unlike the real SDK,
        // which fetches the ad over the network and answers later.
        LoadAdError error = AdStandIn.load(context, AdStandIn.INTERSTITIAL);
        if (error != null) {
            loadCallback.onAdFailedToLoad(error);
        } else {
            loadCallback.onAdLoaded(new InterstitialAd());
        }
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        AdStandIn.show(activity, AdStandIn.INTERSTITIAL, shown, callback, null);
        shown = shown || activity != null;
    }
}
