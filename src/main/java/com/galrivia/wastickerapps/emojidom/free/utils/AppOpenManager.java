/*
 * Loads, caches and shows a full-screen app-open ad, driven by the process coming to the
 * foreground. The constructor registers the instance for activity callbacks, which track the
 * current activity, and for process lifecycle events. On each ON_START it counts app opens in
 * PreferencesStore and then either shows a cached ad or prefetches one. A loaded ad stays usable
 * for four hours from loadTime, and after it is dismissed the reference is cleared and a new load
 * starts. While an ad is on screen, EntryActivity navigation is deferred, then resumed when the ad
 * ends or fails.
 */
package com.galrivia.wastickerapps.emojidom.free.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.galrivia.wastickerapps.emojidom.free.WastickerApplication;
import com.galrivia.wastickerapps.emojidom.free.ui.EntryActivity;

import java.util.Date;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import app.ads.open.AppOpenAd;

/** Prefetches App Open Ads. */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

  /**
   * Static, so it is shared by every instance; it is set only once the ad reports it is on screen
   * and cleared on dismissal.
   */
  private static boolean isShowing = false;

  private AppOpenAd appOpenAd = null;
  private AppOpenAd.AppOpenAdLoadCallback loadCallback;
  private final WastickerApplication application;
  private final PreferencesStore preferences;
  /**
   * Wall-clock millis of the last successful load, set in onAdLoaded and compared with the current
   * time in wasLoadTimeLessThanHoursAgo.
   */
  private long loadTime = 0;
  /**
   * The activity passed to show(); it is updated on start and resume and set to null when any
   * activity is destroyed.
   */
  private Activity currentActivity;

  /**
   * Constructor.
   */
  public AppOpenManager(WastickerApplication application) {
    log("AppOpenManager created");
    this.application = application;
    // The activity callbacks keep currentActivity up to date, and the process observer delivers
    // onStart.
    this.application.registerActivityLifecycleCallbacks(this);
    preferences = application.getSettings();
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
  }

  /**
   * Request an ad.
   */
  public void fetchAd() {
    log("fetchAd() called");

    // Have unused ad, no need to fetch another.
    if (isAdAvailable()) {
      log("fetchAd: ad is already available, no need to fetch it");
      return;
    }

    // Each fetch installs a new callback. A successful load overwrites appOpenAd and restarts the
    // four-hour window, while a failure only logs and leaves appOpenAd as it was.
    loadCallback =
        new AppOpenAd.AppOpenAdLoadCallback() {
          /**
           * Called when an app open ad has loaded.
           *
           * @param ad the loaded app open ad.
           */
          @Override
          public void onAdLoaded(AppOpenAd ad) {
            log("onAppOpenAdLoaded() called");
            appOpenAd = ad;
            loadTime = (new Date()).getTime();
          }

          /**
           * Called when an app open ad has failed to load.
           *
           * @param loadAdError the error.
           */
          @Override
          public void onAdFailedToLoad(LoadAdError loadAdError) {
            log("onAppOpenAdFailedToLoad() called");
            if (loadAdError == null) return;
            log("onAppOpenAdFailedToLoad: " + loadAdError.toString());
            log("onAppOpenAdFailedToLoad: " + loadAdError.getMessage());
            log("onAppOpenAdFailedToLoad: " + loadAdError.getDomain());
            log("onAppOpenAdFailedToLoad: " + loadAdError.getCode());
          }
        };
    AdRequest request = buildAdRequest();
    log("fetchAd: ad will be fetched");
    // The load is asynchronous and reports through loadCallback, so isAdAvailable stays false
    // until onAdLoaded has run.
    AppOpenAd.load(
        application, "ca-app-pub-0000000000000000/0000000000", request, 1, loadCallback);
  }

  /** Utility method to check if ad was loaded less than n hours ago. */
  private boolean wasLoadTimeLessThanHoursAgo(long numHours) {
    log("wasLoadTimeLessThanNHoursAgo() called");
    // Example: loaded at 1,000,000 ms and now 15,400,000 ms gives 14,400,000, which is not below 4
    // × 3,600,000, so an ad exactly four hours old counts as expired.
    long dateDifference = (new Date()).getTime() - this.loadTime;
    log("wasLoadTimeLessThanNHoursAgo: dateDifference is " + dateDifference);
    long numMilliSecondsPerHour = 3600000;
    boolean result = (dateDifference < (numMilliSecondsPerHour * numHours));
    log("wasLoadTimeLessThanNHoursAgo returned " + result);
    return result;
  }

  /** Check if ad exists and can be shown. */
  public boolean isAdAvailable() {
    log("isAdAvailable: appOpenAd is " + appOpenAd);
    // Short-circuit skips the age check when no ad is cached.
    boolean result = (appOpenAd != null && wasLoadTimeLessThanHoursAgo(4));
    log("isAdAvailable() returned " + result);
    return result;
  }

  /**
   * Show the ad if it's not already showing and if one is available.
   */
  public void showAdIfAvailable() {
    log("showAdIfAvailable() called");
    log("showAdIfAvailable: isShowing is " + isShowing);
    // Shows only when nothing is on screen and a cached ad is under four hours old. Otherwise a
    // load is requested, which returns early if an ad is still cached.
    if (!isShowing && isAdAvailable()) {
      log("Will show ad.");
      // EntryActivity navigation is deferred before show() and resumed by restoreEntryAfterAd on
      // dismissal, on failure to show, or when an activity next starts.
      prepareEntryForAd();
      FullScreenContentCallback fullScreenContentCallback =
          new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
              log("onAdDismissedFullScreenContent() called");
              // Set the reference to null so isAdAvailable() returns false.
              appOpenAd = null;
              isShowing = false;
              // Because appOpenAd was cleared first, fetchAd passes its availability check and
              // loads a replacement right away.
              fetchAd();
              restoreEntryAfterAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
              log("onAdFailedToShowFullScreenContent() called");
              restoreEntryAfterAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
              log("onAdShowedFullScreenContent() called");
              isShowing = true;
            }
          };

      appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
      appOpenAd.show(currentActivity);
      // The counter is reset once show() is called. With the threshold of 5, the next ad appears
      // on the fifth following ON_START, and a prefetch happens on the fourth.
      preferences.setAppOpenEventsAmount(0);

    } else {
      log("Can not show ad.");
      fetchAd();
    }
  }

  /** LifecycleObserver methods */
  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onStart() {
    log("onStart() called");
    // Opens are counted before the no-ads check, so the counter also grows for users who bought no
    // ads.
    preferences.incrementAppOpenEventsAmount();
    if (preferences.isNoAdsPurchased()) return;
    int appOpenAmount = preferences.getAppOpenEventsAmount();
    // Example: after the increment the counter is 4, below 5, so 4 + 1 = 5 is tested and a
    // prefetch starts; at the next start the counter is 5 and the ad is shown. At 5 or more, every
    // start tries to show.
    if (shouldAdsBeShown(appOpenAmount)) {
      showAdIfAvailable();
    } else {
      appOpenAmount++;
      // Prefetch the ad when the next app open event will show it.
      if (shouldAdsBeShown(appOpenAmount)) fetchAd();
    }
  }

  /** ActivityLifecycleCallback methods */
  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

  @Override
  public void onActivityStarted(Activity activity) {
    log("onActivityStarted() called for " + activity.getClass().getSimpleName());
    // Whenever EntryActivity starts, its navigation is resumed, which releases a deferral left
    // over from an ad.
    currentActivity = activity;
    restoreEntryAfterAd();
  }

  @Override
  public void onActivityStopped(Activity activity) {
    log("onActivityStopped() called for " + activity.getClass().getSimpleName());
  }

  @Override
  public void onActivityResumed(Activity activity) {
    currentActivity = activity;
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    currentActivity = null;
  }

  @Override
  public void onActivityPaused(Activity activity) {}

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

  /** Creates and returns ad request. */
  private AdRequest buildAdRequest() {
    return new AdRequest.Builder().build();
  }

  private void log(String message) {
    // Logs at debug level under a tag prefixed "aoa_", the same prefix PreferencesStore uses for
    // its app-open counter messages.
    AppLogger.debug("aoa_" + AppOpenManager.class.getSimpleName(), message);
  }

  /** Ads are shown from the fifth app open event on. */
  private boolean shouldAdsBeShown(int currentAppOpenAdEventAmount) {
    // The value compared is the persisted open counter, or that counter plus one when deciding
    // whether to prefetch.
    final boolean result = currentAppOpenAdEventAmount >= 5;
    log("shouldAdsBeShown() returned " + result);
    return result;
  }

  private void prepareEntryForAd() {
    // Only EntryActivity takes part; for any other activity, or a null one, instanceof is false
    // and nothing happens.
    if (currentActivity instanceof EntryActivity) ((EntryActivity) currentActivity).deferNavigation();
  }

  private void restoreEntryAfterAd() {
    if (currentActivity instanceof EntryActivity) ((EntryActivity) currentActivity).resumeNavigation();
  }
}
