/*
 * Drives the rewarded-ad part of the earn-coins screen. Each tap on the watch button loads a new
 * rewarded ad, shows it as soon as it loads and passes any earned reward to the listener. init
 * must run before bindViews and before any tap, since bindViews uses the stored activity for a
 * typeface and loading needs the activity and fullScreenCallback. The four bound views act as one
 * switch: hideRewardedViews clears them and each state method then shows its own. rewardedAd holds
 * the current ad only from loading until its dismissal or failed show.
 */
package com.galrivia.wastickerapps.emojidom.free.ui.earn_coins;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galrivia.wastickerapps.emojidom.free.R;
import com.galrivia.wastickerapps.emojidom.free.utils.AppLogger;
import com.galrivia.wastickerapps.emojidom.free.utils.AppUtils;
import com.galrivia.wastickerapps.emojidom.free.utils.FontCache;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedAdController {

    private static final String TAG = RewardedAdController.class.getSimpleName();

    /**
     * Set by bindViews; the state methods below use all four views, so they need bindViews first.
     */
    private Button watchButton;
    private Button disabledWatchButton;
    private View progressView;
    private View limitedView;
    private RewardedAdListener listener;
    private Activity activity;
    private RewardedAd rewardedAd;
    /**
     * Built once in init and attached to each newly loaded ad.
     */
    private FullScreenContentCallback fullScreenCallback;

    /**
     * Used after a failed load. Apart from bindViews, only an earned reward or the end of a shown
     * ad shows the watch button again.
     */
    private void disableRewardedButton() {
        AppLogger.debug(TAG, "disableRewardedAdsButton() called");
        hideRewardedViews();
        disabledWatchButton.setVisibility(View.VISIBLE);
        limitedView.setVisibility(View.VISIBLE);
    }

    private void enableRewardedButton() {
        AppLogger.debug(TAG, "enableRewardedAdsButton() called");
        hideRewardedViews();
        watchButton.setVisibility(View.VISIBLE);
    }

    /**
     * The buttons and the progress view go INVISIBLE and keep their space, while the limit notice
     * goes GONE.
     */
    private void hideRewardedViews() {
        watchButton.setVisibility(View.INVISIBLE);
        disabledWatchButton.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.INVISIBLE);
        limitedView.setVisibility(View.GONE);
    }

    /**
     * Called by the ads SDK while the ad is showing; the watch button is restored, and the amount
     * and type go to the listener.
     */
    private void onUserEarnedReward(RewardItem rewardItem) {
        // Reward the user.
        enableRewardedButton();
        if (listener != null) {
            listener.onCoinsEarned(rewardItem.getAmount(), rewardItem.getType());
        }
    }

    private void loadRewardedAd() {
        AppLogger.debug(TAG, "loadRewardedVideoAd() called");

        String adUnitId = activity.getString(R.string.ad_unit_id_rewarded);
        RewardedAd.load(activity, adUnitId, new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        AppLogger.debug(TAG, "onAdFailedToLoad() called with: " + loadAdError);
                        // Replaces the progress view with the disabled button and the limit
                        // notice.
                        disableRewardedButton();
                        super.onAdFailedToLoad(loadAdError);
                    }

                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        AppLogger.debug(TAG, "onAdLoaded() called");
                        rewardedAd = ad;
                        // Attached before show, so that a dismissal or a failed show restores the
                        // watch button.
                        rewardedAd.setFullScreenContentCallback(fullScreenCallback);
                        showRewardedAd();
                    }
                });
    }

    private void showRewardedProgress() {
        AppLogger.debug(TAG, "showRewardedAdsProgress() called");
        hideRewardedViews();
        progressView.setVisibility(View.VISIBLE);
    }

    private void showRewardedAd() {
        AppLogger.debug(TAG, "showRewardedVideoAd() called");
        if (rewardedAd != null) {
            rewardedAd.show(activity, this::onUserEarnedReward);
        }
    }

    public void init(Activity hostActivity, RewardedAdListener adListener) {
        AppLogger.debug(TAG, "init() called");

        this.activity = hostActivity;
        this.listener = adListener;
        fullScreenCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                AppLogger.debug(TAG, "onAdDismissedFullScreenContent() called");
                // Called when fullscreen content is dismissed, with or without a reward.
                rewardedAd = null;
                enableRewardedButton();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                AppLogger.debug(TAG, "onAdDismissedFullScreenContent() called");
                // Called when fullscreen content failed to show.
                rewardedAd = null;
                // Restores the watch button so the user can try again with a new load.
                enableRewardedButton();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                AppLogger.debug(TAG, "onAdShowedFullScreenContent() called");
                // Called when fullscreen content is shown.
            }
        };
    }

    public void bindViews(Window window) {
        AppLogger.debug(TAG, "addUi() called");

        // Perform rewarded initializations
        watchButton = window.findViewById(R.id.buttonWatchRewardedAd);
        // Upper-cases the label text from the layout at bind time.
        watchButton.setText(watchButton.getText().toString().toUpperCase());
        watchButton.setOnClickListener(new WatchAdClickListener());
        disabledWatchButton = window.findViewById(R.id.buttonWatchRewardedAdDisabled);
        disabledWatchButton.setText(disabledWatchButton.getText().toString().toUpperCase());
        TextView rewardedTitle = window.findViewById(R.id.rewardedCoinsTitle);
        rewardedTitle.setTypeface(FontCache.getRobotoBlackTypeface(activity));
        progressView = window.findViewById(R.id.rewardedCoinsProgressBar);
        limitedView = window.findViewById(R.id.rewardedCoinsLimited);

        // Starts in the ready state, with the watch button visible.
        enableRewardedButton();
    }

    public interface RewardedAdListener {
        void onCoinsEarned(int coins, String orderId);
    }

    private class WatchAdClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AppLogger.debug(TAG, "Show ad button is clicked");

            // An offline tap only shows a toast and leaves the watch button as it is.
            if (!AppUtils.isOnline(activity)) {
                Toast.makeText(activity, R.string.no_inet, Toast.LENGTH_SHORT).show();
                return;
            }

            // The progress view takes the button's place until the ad loads or fails, so a second
            // tap cannot start another load.
            showRewardedProgress();
            loadRewardedAd();
        }
    }
}
