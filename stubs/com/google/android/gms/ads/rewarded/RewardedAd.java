package com.google.android.gms.ads.rewarded;

// Stand-in for Google Mobile Ads (not served by any registry): a full-screen rewarded ad. Once
// watched it grants AdStandIn.rewardAmount of AdStandIn.rewardType (read at load time).

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdStandIn;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private final RewardItem reward = new RewardItem(AdStandIn.rewardAmount, AdStandIn.rewardType);
    private FullScreenContentCallback callback;
    private boolean shown;

    RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request,
            RewardedAdLoadCallback loadCallback) {
        // Ignores adUnitId and request and calls back before load returns; the real SDK requests
        // the ad over the network and delivers the result asynchronously.
        LoadAdError error = AdStandIn.load(context, AdStandIn.REWARDED);
        if (error != null) {
            loadCallback.onAdFailedToLoad(error);
        } else {
            loadCallback.onAdLoaded(new RewardedAd());
        }
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        AdStandIn.show(activity, AdStandIn.REWARDED, shown, callback,
                () -> listener.onUserEarnedReward(reward));
        shown = shown || activity != null;
    }
}
