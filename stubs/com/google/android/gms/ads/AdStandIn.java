package com.google.android.gms.ads;

// Stand-in for Google Mobile Ads (not served by any registry): the stand-in's settings and its
// record of loads and shows. No network: a load fills at once unless a test asked it to fail.

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdStandIn {
    public static final String APP_OPEN = "app_open";
    public static final String INTERSTITIAL = "interstitial";
    public static final String REWARDED = "rewarded";
    public static final String BANNER = "banner";
    public static final String DOMAIN = "com.google.android.gms.ads";

    /** What a rewarded ad grants: by default the 2 coins that the Earn coins screen promises. */
    public static int rewardAmount = 2;
    public static String rewardType = "coins";
    /** How long a full-screen ad stays up before it is dismissed (main looper time). */
    public static long displayMillis = 0;

    /** Every load and show in order, with the application it was for. */
    public static final List<Event> events = new ArrayList<>();
    private static final Map<String, LoadAdError> nextLoadErrors = new HashMap<>();

    public static final class Event {
        public final String action;
        public final String format;
        public final Context app;

        Event(String action, String format, Context app) {
            this.action = action;
            this.format = format;
            this.app = app;
        }
    }

    private AdStandIn() {
    }

    /** The next load of this format fails with a "no fill" error. */
    public static void failNextLoad(String format) {
        nextLoadErrors.put(format, new LoadAdError(3, "No fill.", DOMAIN));
    }

    public static void reset() {
        rewardAmount = 2;
        rewardType = "coins";
        displayMillis = 0;
        events.clear();
        nextLoadErrors.clear();
    }

    /** How many times the app did this action ("load"/"show") with this format. */
    public static int count(Context app, String action, String format) {
        int n = 0;
        for (Event e : events) {
            if (e.app == app && e.action.equals(action) && e.format.equals(format)) n++;
        }
        return n;
    }

    /** Records a load; returns null when it fills, else the error it fails with. */
    public static LoadAdError load(Context context, String format) {
        events.add(new Event("load", format, context.getApplicationContext()));
        return nextLoadErrors.remove(format);
    }

    /**
     * Puts a full-screen ad on the activity: shown and impression at once; after displayMillis
     * the ad was watched (onWatched) and is dismissed. An ad shows only once.
     */
    public static void show(Activity activity, String format, boolean alreadyShown,
            FullScreenContentCallback callback, Runnable onWatched) {
        if (activity == null || alreadyShown) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(alreadyShown ? 1 : 4,
                        alreadyShown ? "The ad has already been shown." : "No activity.", DOMAIN));
            }
            return;
        }
        events.add(new Event("show", format, activity.getApplicationContext()));
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (onWatched != null) onWatched.run();
            if (callback != null) callback.onAdDismissedFullScreenContent();
        }, displayMillis);
    }
}
