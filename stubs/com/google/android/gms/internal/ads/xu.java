package com.google.android.gms.internal.ads;

// Stand-in for Google Mobile Ads (not served by any registry): the SDK-internal app-open ad load
// that app.ads.open.AppOpenAdLoader runs, under the name it calls. Loads must run on the main
// thread (IllegalStateException otherwise); the answer comes at once through the callback.

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdStandIn;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import app.ads.open.AppOpenAd;

public final class xu {
    private final Context context;
    private final AppOpenAd.AppOpenAdLoadCallback callback;

    public xu(Context context, String adUnitId, AdRequest request, int orientation,
            AppOpenAd.AppOpenAdLoadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void a() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("The ad must be loaded on the main UI thread.");
        }
        LoadAdError error = AdStandIn.load(context, AdStandIn.APP_OPEN);
        if (error != null) {
            callback.onAdFailedToLoad(error);
        } else {
            callback.onAdLoaded(new LoadedAd());
        }
    }

    private static final class LoadedAd extends AppOpenAd {
        private FullScreenContentCallback fullScreenCallback;
        private boolean shown;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            fullScreenCallback = callback;
        }

        @Override
        public void show(Activity activity) {
            AdStandIn.show(activity, AdStandIn.APP_OPEN, shown, fullScreenCallback, null);
            shown = shown || activity != null;
        }
    }
}
