/*
 * Sets up process-wide services when the application starts and exposes them to the rest of the
 * app through getters. onCreate reads the "pref" shared preferences into a PreferencesStore and,
 * only when isNoAdsPurchased is false, initializes the Mobile Ads SDK, AppUtils services and an
 * AppOpenManager. It then builds the imported-sticker store from a separate preferences file,
 * wraps an InterstitialAdController in a PremiumAdGate that is also given the settings, times
 * Fresco initialization, and creates notification channels on Oreo or later. The getters return
 * null until onCreate has run.
 */
package com.galrivia.wastickerapps.emojidom.free;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import app.ads.AdController;
import app.ads.InterstitialAdController;
import app.ads.PremiumAdGate;
import app.packs.ImportedStickersPrefs;
import app.packs.ImportedStickersStore;
import com.galrivia.wastickerapps.emojidom.free.utils.AppLogger;
import com.galrivia.wastickerapps.emojidom.free.utils.AppOpenManager;
import com.galrivia.wastickerapps.emojidom.free.utils.AppUtils;
import com.galrivia.wastickerapps.emojidom.free.utils.NotificationChannelSetup;
import com.galrivia.wastickerapps.emojidom.free.utils.PreferencesStore;

public class WastickerApplication extends Application {
    private static final String TAG = WastickerApplication.class.getSimpleName();
    /**
     * Set to true by LocaleChangedBroadcastReceiver when the locale changes; nothing in this class
     * resets it.
     */
    public static boolean forcePackNameLocalisation;
    public static boolean localisationEnabled = true;

    private AppOpenManager appOpenManager;
    private PreferencesStore settings;
    private ImportedStickersStore importedStickers;
    private AdController interstitialAdController;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public ImportedStickersStore getImportedStickers() {
        return importedStickers;
    }

    public AdController getInterstitialAdController() {
        return interstitialAdController;
    }

    public PreferencesStore getSettings() {
        return settings;
    }

    // nothing to do once the ads SDK is initialized
    private static void onAdsInitialized(InitializationStatus status) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences preferences = this.getSharedPreferences("pref", Context.MODE_PRIVATE);

        settings = new PreferencesStore(preferences);
        // Once no-ads has been bought, the ads SDK is never initialized and appOpenManager stays
        // null.
        if (!settings.isNoAdsPurchased()) {
            MobileAds.initialize(this, WastickerApplication::onAdsInitialized);
            AppUtils.initAppServices();
            appOpenManager = new AppOpenManager(this);
        }
        SharedPreferences importedStickerPreferences = this.getSharedPreferences("imprtedStickersPref", Context.MODE_PRIVATE);
        importedStickers = new ImportedStickersPrefs(importedStickerPreferences);
        // Created whether or not no-ads was bought; the gate receives the settings together with
        // the wrapped controller.
        interstitialAdController = new PremiumAdGate(new InterstitialAdController(this), settings);

        // Only the Fresco.initialize call is timed, and the elapsed milliseconds are logged.
        long startTime = System.currentTimeMillis();
        Fresco.initialize(this);
        long duration = System.currentTimeMillis() - startTime;
        AppLogger.logDuration(TAG, "Fresco initializing", duration);
        if (AppUtils.isAndroidOreoOrLater()) {
            NotificationChannelSetup.createChannels(this);
        }
    }

}
