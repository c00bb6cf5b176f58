/*
 * Keeps at most one interstitial ad loaded, shows it on request and preloads the next one after it
 * is dismissed. loadAd sets the loading flag and starts an asynchronous request. Its callback
 * either stores the ad or clears it, and in both cases resets the flag. showAd attaches a
 * FullScreenCallback and displays the stored ad; that callback clears the ad when it is dismissed
 * or fails to show. The stored ad and the loading flag are the shared state, and loadAd does
 * nothing while either is set.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import com.galrivia.wastickerapps.emojidom.free.R;
import com.galrivia.wastickerapps.emojidom.free.utils.AppLogger;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAdController implements AdController {
    private static final String logTag = InterstitialAdController.class.getSimpleName();

    /**
     * Holds the application context rather than the context passed in, so the controller does not
     * keep an activity alive between requests.
     */
    private final Context appContext;

    /**
     * True from the moment loadAd starts a request until one of the load callbacks fires; it is
     * never null because it starts as false.
     */
    private Boolean loading = false;

    /**
     * Null when no ad is ready to show. It is set by onAdLoaded and cleared on load failure, on
     * dismissal and on a failed show.
     */
    private InterstitialAd interstitialAd;

    public InterstitialAdController(Context context) {
        this.appContext = context.getApplicationContext();
    }

    static String getLogTag() {
        return logTag;
    }

    /**
     * Both callbacks reset loading so a later loadAd can retry; a failed load also drops any
     * stored ad.
     */
    private void requestAd() {
        InterstitialAd.load(appContext,
                appContext.getString(R.string.ad_unit_id_interstitial),
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        loading = false;
                        AppLogger.debug(logTag, "onAdLoaded() called");
                        // The qualified this is needed because the code runs inside the anonymous
                        // load callback.
                        InterstitialAdController.this.interstitialAd = ad;
                        super.onAdLoaded(ad);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        loading = false;
                        InterstitialAdController.this.interstitialAd = null;
                        AppLogger.debug(logTag, "onAdFailedToLoad() called. Error: " + loadAdError);
                        super.onAdFailedToLoad(loadAdError);
                    }
                });
    }

    @Override
    public boolean showAd(Activity activityContext) {
        AppLogger.debug(logTag, "showAd() called");
        if (interstitialAd != null) {
            // A fresh callback is attached for each show so that dismissal clears this ad and
            // starts the next preload.
            interstitialAd.setFullScreenContentCallback(new FullScreenCallback());
            interstitialAd.show(activityContext);
            // True only means show was called; a later show failure is reported through
            // onAdFailedToShowFullScreenContent.
            return true;
        }
        AppLogger.warn(logTag, "Attempt to show ad that hasn't been created");
        return false;
    }

    @Override
    public void loadAd() {
        AppLogger.debug(logTag, "loadAd() called");
        // For example, a second loadAd while the first request is still pending, or while an
        // unshown ad is stored, returns here without a new request.
        if (interstitialAd != null || loading) {
            AppLogger.debug(logTag, "The ad is being loaded or has been loaded");
            return;
        }
        // Set before the request starts so that a call made while it is in flight sees the flag
        // and returns early.
        loading = true;
        requestAd();
    }

    private class FullScreenCallback extends FullScreenContentCallback {
        @Override
        public void onAdDismissedFullScreenContent() {
            // The ad must be cleared before loadAd, which would otherwise see it and skip
            // preloading.
            InterstitialAdController.this.interstitialAd = null;
            loadAd(); // for the next time preloading
            AppLogger.debug(logTag, "onAdDismissedFullScreenContent() called");
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // No reload starts here; the next loadAd call requests a new ad.
            InterstitialAdController.this.interstitialAd = null;
            AppLogger.debug(logTag, "onAdFailedToShowFullScreenContent() called: "+adError.toString());
        }

        @Override
        public void onAdImpression() {
            AppLogger.debug(logTag, "onAdImpression() called");
        }

        @Override
        public void onAdShowedFullScreenContent() {
            AppLogger.debug(logTag, "onAdShowedFullScreenContent() called");
        }
    }
}
