/*
 * Runs the earn-coins screen: a free unlock that adds 5 coins and then locks for 4 hours, timed
 * against a network clock offset, plus coins from rewarded ads and an on/off coin reminder.
 * onCreate loads settings into coinStore and calls refreshUnlockState. FetchServerTimeTask then
 * fetches the offset and refreshes again, and each countdown's onFinish refreshes once more so the
 * unlock button comes back. The unlock button runs UnlockCoinsTask on a worker thread, which adds
 * coins and stores the next unlock time; its onPostExecute reschedules the reminder, shows a toast
 * and may queue an interstitial through handler. serverTime, coinStore and interstitialAdNeeded
 * are shared by the tasks, the timer and the lifecycle methods.
 */
package com.galrivia.wastickerapps.emojidom.free.ui.earn_coins;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import app.ads.AdController;
import notification.coins.CoinsNotificationScheduler;
import dialogs.PermissionRationaleDialog;
import com.galrivia.wastickerapps.emojidom.free.R;
import com.galrivia.wastickerapps.emojidom.free.WastickerApplication;
import com.galrivia.wastickerapps.emojidom.free.utils.AppLogger;
import com.galrivia.wastickerapps.emojidom.free.utils.AppUtils;
import com.galrivia.wastickerapps.emojidom.free.utils.FontCache;
import com.galrivia.wastickerapps.emojidom.free.utils.PreferencesStore;
import com.galrivia.wastickerapps.emojidom.free.utils.TimeSync;

import java.util.concurrent.TimeUnit;

/**
 * The activity itself listens only for clicks on the unlock button; the banner, the reminder text
 * and the rewarded button use their own listeners.
 */
public class EarnCoinsActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = EarnCoinsActivity.class.getSimpleName();

    /**
     * Created in onCreate; it posts and removes showAdRunnable, so scheduleInterstitialAd does
     * nothing while it is null.
     */
    private Handler handler;

    private TextView timerView;
    private Button unlockButton;
    /**
     * startCountdown cancels the previous timer before replacing it, so at most one timer writes
     * timerView.
     */
    private CoinsCountdownTimer countdownTimer;
    /**
     * Offset in milliseconds added to System.currentTimeMillis() to get server time. It is null
     * until FetchServerTimeTask finishes or whenever a fetch fails, and UnlockCoinsTask writes it
     * from its worker thread.
     */
    private Long serverTime;
    /**
     * Kept so that startUnlock can refuse a second unlock while one runs, and so that onPause can
     * cancel it.
     */
    private UnlockCoinsTask unlockTask;
    private TextView reminderSwitcher;
    private TextView coinsTextView;
    private View bannerView;
    private PreferencesStore coinStore;
    private AdController interstitialAd;
    /**
     * True from a successful unlock until the delayed interstitial runs; onBackPressed uses it to
     * show a pending ad at once.
     */
    private boolean interstitialAdNeeded;
    private RewardedAdController rewardedAdController;
    /**
     * Registered in a field initializer because AndroidX requires registerForActivityResult before
     * the activity reaches STARTED; the result goes to onPermissionResult.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onPermissionResult);

    private final Runnable showAdRunnable = new Runnable() {
        @Override
        public void run() {
            AppLogger.debug(TAG, "Show fullscreen ad after delay");
            if (interstitialAd != null) {
                interstitialAd.showAd(EarnCoinsActivity.this);
            }
            // Cleared even when there is no ad controller, so a later back press does not try to
            // show the ad again.
            interstitialAdNeeded = false;
        }
    };

    /**
     * Unlock coins process handler.
     * Checks server time and calculates coins if allowed.
     */
    class UnlockCoinsTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Refreshes the shared offset on every unlock. A failed fetch stores null and returns
            // false, which leads to the try-later toast.
            serverTime = fetchServerTime();
            if (serverTime == null) {
                return false;
            }

            boolean result = false;
            // Example: a local clock of 1,000,000 with an offset of -2,000 gives a server time of
            // 998,000, which is compared with a stored unlock time in the same server-time base.
            long now = System.currentTimeMillis() + serverTime;
            long unlockTime = coinStore.getNextCoinsUnlockDateServerTime();

            // Unlock coins if countdown is finished.
            if (now >= unlockTime) {
                // This 5 must match the 5 passed to showUnlockedToast and the 5 in the message
                // built by setupViews.
                coinStore.setCoinsAmount(coinStore.getCoinsAmount() + 5);

                // Starting new countdown session.
                unlockTime = now + TimeUnit.HOURS.toMillis(4);
                coinStore.setNextCoinsUnlockDateServerTime(unlockTime);
                result = true;
            }

            return result;
        }

        /**
         * Cancels first so that an alarm set for the old unlock time cannot fire; a new alarm is
         * set only when the reminder setting is on.
         */
        private void rescheduleReminder(long intervalMillis) {
            // Notification is cancelled at first
            CoinsNotificationScheduler.cancelNotification(EarnCoinsActivity.this);
            if (coinStore.isCoinsNotificationEnabled()) {
                // Lets reschedule notification
                CoinsNotificationScheduler.scheduleAlarm(EarnCoinsActivity.this, intervalMillis);
            }
        }

        @Override
        protected void onPostExecute(Boolean unlocked) {
            if (unlocked) {
                long now = System.currentTimeMillis() + serverTime;
                long unlockTime = coinStore.getNextCoinsUnlockDateServerTime();
                // Example: a stored unlock of now + 14,400,000, read a few hundred milliseconds
                // after doInBackground, gives an alarm delay just under 4 hours.
                long millis = unlockTime - now;
                rescheduleReminder(millis);

                showUnlockedToast(5);
                showInterstitialAfterUnlock();
            } else {
                AppUtils.showToast(EarnCoinsActivity.this, R.string.try_later);
            }

            // A screen destroyed meanwhile, as on rotation, starts no countdown that nothing
            // would cancel.
            if (!isCancelled() && !isDestroyed()) {
                refreshUnlockState();
            }

            super.onPostExecute(unlocked);
        }

        /**
         * Users who bought no-ads get no interstitial. For everyone else the ad follows after 1000
         * ms, unless back is pressed first.
         */
        private void showInterstitialAfterUnlock() {
            if (coinStore.isNoAdsPurchased()) {
                return;
            }
            interstitialAdNeeded = true;
            scheduleInterstitialAd(1000);
        }

        private void showUnlockedToast(int coinIncrement) {
            AppLogger.debug(TAG, "The user unlocked " + coinIncrement + "coins");
            if (coinIncrement > 0) {
                String description = getString(R.string.got_coins_toast, coinIncrement);
                AppUtils.showToastText(EarnCoinsActivity.this, description);
            } else {
                AppUtils.showToast(EarnCoinsActivity.this, R.string.try_unlock_coins_later);
            }
        }
    }

    private class CoinsCountdownTimer extends CountDownTimer {

        /**
         * Set by cancelCountdown so that a replaced or stopped timer skips refreshUnlockState in
         * onFinish.
         */
        public boolean suppressFinish;

        public CoinsCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 3,725,000 ms gives 1 hour, 62 - 60 = 2 minutes and 3725 - (3600 + 120) = 5
            // seconds, shown as 01:02:05.
            int hours = (int) TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
            int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(hours));
            int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                    (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes)));

            String text = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            timerView.setText(text);
        }

        @Override
        public void onFinish() {
            // Reaching zero re-runs refreshUnlockState, which then finds the unlock time has
            // passed and shows the unlock button.
            if (!suppressFinish) {
                refreshUnlockState();
            }
        }
    }

    /**
     * Fetches the offset once at start. The result, null included, replaces serverTime before the
     * screen refreshes, unless the screen was left meanwhile.
     */
    public class FetchServerTimeTask extends AsyncTask<Void, Void, Long> {

        @Override
        protected Long doInBackground(Void... voids) {
            // TimeSync does network work, so it runs off the main thread here.
            return fetchServerTime();
        }

        @Override
        protected void onPostExecute(Long time) {
            // A null result also replaces the field, and the refresh then shows the unlock button
            // with no countdown.
            serverTime = time;

            // Avoids starting a countdown for a screen destroyed while the fetch ran, since its
            // onDestroy has already run and would not cancel a new timer.
            if (!isDestroyed()) {
                refreshUnlockState();
            }

            super.onPostExecute(time);
        }
    }

    /**
     * Makes a blocking network call with a new TimeSync each time, so callers run it only from
     * doInBackground. Callers treat a null result as a failed fetch.
     */
    private Long fetchServerTime() {
        TimeSync sync = new TimeSync("time1.google.com");

        return sync.getClockOffset();
    }

    /**
     * When turned off, cancels all alarms. When on, it sets an alarm for the time left until
     * unlock, fires at once if unlock is already due, or falls back to 4 hours if the offset is
     * unknown.
     */
    private void scheduleReminder(Boolean enabled) {
        if (!enabled) {
            CoinsNotificationScheduler.cancelAlarms(this);
            return;
        }

        long interval;
        Long offset = serverTime;
        if (offset == null) {
            // serverTime is null means that it can't be fetched
            interval = TimeUnit.HOURS.toMillis(4);
        } else {
            // how much time left to next unlock
            long lockTime = coinStore.getNextCoinsUnlockDateServerTime();
            long currentTime = System.currentTimeMillis() + offset;

            // Example: a lock time of 10,000,000 and a current time of 9,000,000 give an interval
            // of 1,000,000 ms; a current time of 10,000,000 or later triggers the notification
            // instead.
            if (currentTime >= lockTime) {
                // Triggers intent to notify immediately.
                CoinsNotificationScheduler.triggerNotification(this);
                return;
            } else {
                interval = lockTime - currentTime;
            }
        }
        CoinsNotificationScheduler.scheduleAlarm(this, interval);
    }

    private void setupActionBar() {
        setTitle(R.string.earn_coins);
        enableHomeUp();
    }

    private void setupViews() {
        reminderSwitcher = findViewById(R.id.coinsReminderSwitcher);
        timerView = findViewById(R.id.timer);
        unlockButton = findViewById(R.id.buttonUnlockCoins);
        unlockButton.setOnClickListener(this);

        // The 4 and 5 are literals that match the 4-hour lock and the 5-coin increment in
        // UnlockCoinsTask, so change them together.
        String freeCoinsMessage = getString(R.string.unlock_coins_message, 4, 5);

        TextView freeCoins = findViewById(R.id.freeCoinsMessage);
        freeCoins.setText(freeCoinsMessage);

        String rewarded = getString(R.string.rewarded_coins_message, 2);
        TextView tv = findViewById(R.id.rewardedCoinsMessage);
        tv.setText(rewarded);

        TextView freeCoinsTitle = findViewById(R.id.freeCoinsTitle);
        freeCoinsTitle.setTypeface(FontCache.getRobotoBlackTypeface(this));

        // Perform rewarded initializations
        getRewardedAdController().bindViews(getWindow());
    }

    private boolean hasNotificationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void grantCoins(int coins, String orderId) {
        // Show thank you message.
        Toast.makeText(this, getString(R.string.got_coins_toast, coins), Toast.LENGTH_SHORT).show();

        int amount = coinStore.getCoinsAmount();
        coinStore.setCoinsAmount(amount + coins);
    }

    /**
     * A denied request changes nothing, so the reminder stays as it was.
     */
    private void onPermissionResult(Boolean isGranted) {
        if (isGranted) {
            // Permission is granted, so the reminder can be switched.
            toggleReminder();
        }
    }

    private void onBannerClick(View view) {
        AppUtils.openPromoLink(this);
    }

    /**
     * Clears the stored banner flag, so later visits skip setupBanner as well as hiding the banner
     * now.
     */
    private void onBannerCloseClick(View view) {
        coinStore.setBannerNeeded(false);
        bannerView.setVisibility(View.GONE);
    }

    /**
     * Layouts without an adView skip the banner ad entirely; when removeAd is true the view is
     * hidden instead of loaded.
     */
    private void loadBannerAd(boolean removeAd) {
        AdView adView = findViewById(R.id.adView);
        if (adView == null) {
            return;
        }
        if (removeAd) {
            adView.setVisibility(View.GONE);
            return;
        }
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Rebuilds the text for the current setting, so it must run after every toggle; the text says
     * what a tap will do.
     */
    private void updateReminderText() {
        Boolean isEnabled = coinStore.isCoinsNotificationEnabled();
        int resId = isEnabled ? R.string.turn_off_coins_reminder : R.string.turn_on_coins_reminder;
        SpannableString spannableString = new SpannableString(getString(resId));

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // When AppUtils reports that the permission flow is needed, a tap goes through the
                // notification permission check first.
                if (AppUtils.isPermissionFlowRequired()) {
                    requestReminderPermission();
                } else {
                    toggleReminder();
                }
            }
        };
        // The span covers the whole text, so a tap anywhere on it counts.
        spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        reminderSwitcher.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        reminderSwitcher.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void updateCoinsText() {
        int coins = coinStore.getCoinsAmount();
        setCoinsText(coins);
    }

    /**
     * Leaves exactly one of the timer or the unlock button visible. The timer shows, with a new
     * countdown, while server time is before the stored unlock time; the button shows otherwise,
     * including while the offset is unknown.
     */
    private void refreshUnlockState() {
        updateCoinsText();
        timerView.setVisibility(View.INVISIBLE);
        unlockButton.setVisibility(View.INVISIBLE);
        // One read, since UnlockCoinsTask may set the field to null from its worker meanwhile.
        Long offset = serverTime;
        if (offset != null) {
            long now = System.currentTimeMillis() + offset;
            long unlock = coinStore.getNextCoinsUnlockDateServerTime();
            if (now < unlock) {
                timerView.setVisibility(View.VISIBLE);
                startCountdown(unlock - now);
                return;
            }
        }
        unlockButton.setVisibility(View.VISIBLE);
    }

    /**
     * coinsTextView exists only after onPrepareOptionsMenu has built the action view; before that,
     * only the store holds the value.
     */
    private void setCoinsText(int coins) {
        if (coinsTextView != null) {
            coinsTextView.setText(String.valueOf(coins));
        }
    }

    /**
     * Layouts without a banner view skip this. The banner opens the promo link, and its close
     * button hides it for good.
     */
    private void setupBanner() {
        bannerView = findViewById(R.id.banner);
        if (bannerView == null) {
            return;
        }

        bannerView.setVisibility(View.VISIBLE);
        bannerView.setOnClickListener(this::onBannerClick);

        View closeButton = bannerView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this::onBannerCloseClick);

        ImageView iv = bannerView.findViewById(R.id.bannerImage);
        iv.setImageResource(R.drawable.animated_logo);
    }

    /**
     * Skipped when offline or without a handler. interstitialAdNeeded then stays true, so a back
     * press can still show the ad.
     */
    private void scheduleInterstitialAd(long interval) {
        if (!AppUtils.isOnline(this)) {
            return;
        }

        if (handler == null) {
            AppLogger.warn(TAG, "Instance of Handler is Null!!!");
            return;
        }

        AppLogger.debug(TAG, "Wait " + interval + "ms and show fullscreen ad");
        handler.postDelayed(showAdRunnable, interval);
    }

    /**
     * Ticks every 500 ms, so the shown seconds update within half a second.
     */
    private void startCountdown(long interval) {
        cancelCountdown();
        countdownTimer = new CoinsCountdownTimer(interval, 500);
        countdownTimer.start();
    }

    /**
     * Flips the stored flag and reads it back, so the text, the toast and the alarm all follow the
     * stored value.
     */
    private void toggleReminder() {
        coinStore.setCoinsNotificationEnabled(!coinStore.isCoinsNotificationEnabled());
        Boolean isEnabled = coinStore.isCoinsNotificationEnabled();
        updateReminderText();
        Toast.makeText(this, isEnabled ? R.string.coins_reminder_on : R.string.coins_reminder_off, Toast.LENGTH_SHORT).show();

        scheduleReminder(isEnabled);
    }

    private void startUnlock() {
        if (!AppUtils.isOnline(this)) {
            AppUtils.showToast(this, R.string.no_inet);
            return;
        }

        // A new task starts only when none exists or the last one finished or was cancelled;
        // otherwise the click is only logged.
        if (unlockTask == null || unlockTask.getStatus() == AsyncTask.Status.FINISHED || unlockTask.isCancelled()) {
            unlockTask = new UnlockCoinsTask();
            unlockTask.execute();
        } else {
            AppLogger.debug(TAG, "Unlocking process is already in the progress");
        }
    }

    /**
     * cancel(false) does not interrupt doInBackground, so coins may still be added, but AsyncTask
     * then skips onPostExecute.
     */
    private void cancelUnlockTask() {
        if (unlockTask != null) {
            unlockTask.cancel(false);
        }
    }

    /**
     * Sets suppressFinish before cancelling so that this timer cannot refresh the screen after it
     * is stopped or replaced.
     */
    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.suppressFinish = true;
            countdownTimer.cancel();
        }
    }

    private void requestReminderPermission() {
        // Turning the reminder off needs no permission, and neither does turning it on once
        // permission is granted, so both cases toggle directly.
        if (hasNotificationPermission() || coinStore.isCoinsNotificationEnabled()) {
            toggleReminder();
            return;
        }

        if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            // Explain to the user why the permission is needed.
            new PermissionRationaleDialog().show(getSupportFragmentManager(), "notifications_permission_dialog_tag");
        } else {
            // Ask for the permission directly.
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    /**
     * Inflated with a null parent for the menu action view; it also stores coinsTextView for later
     * setCoinsText calls.
     */
    private View createCoinsActionView() {
        View view = LayoutInflater.from(this).inflate(R.layout.coins, null);
        coinsTextView = view.findViewById(R.id.coinsTextView);
        coinsTextView.setTypeface(FontCache.getTypeface(this, FontCache.FontName.ROBOTO_MEDIUM));
        coinsTextView.setText(String.valueOf(coinStore.getCoinsAmount()));

        return view;
    }

    /**
     * Public entry point that launches the permission request directly, without the rationale
     * check.
     */
    public void requestNotificationPermission() {
        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Created lazily. init runs before bindViews, so the controller has its activity and listener
     * before the views are bound.
     */
    private RewardedAdController getRewardedAdController() {
        if (rewardedAdController == null) {
            rewardedAdController = new RewardedAdController();
            rewardedAdController.init(this, this::grantCoins);
        }

        return rewardedAdController;
    }

    @Override
    public void onBackPressed() {
        AppLogger.debug(TAG, "Back pressed, interstitialAdNeeded = " + interstitialAdNeeded);
        if (interstitialAdNeeded) {
            AppLogger.debug(TAG, "Show ad");
            interstitialAdNeeded = false;
            // Removes the delayed runnable first, so the pending ad is shown only once: now,
            // rather than after leaving.
            handler.removeCallbacks(showAdRunnable);
            interstitialAd.showAd(this);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonUnlockCoins) {
            AppLogger.debug(TAG, "'Unlock coins' button clicked");
            startUnlock();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn_coins);

        AppLogger.debug(TAG, "Inside onCreate() method");

        interstitialAd = ((WastickerApplication) getApplication()).getInterstitialAdController();
        interstitialAd.loadAd();

        coinStore = ((WastickerApplication) getApplication()).getSettings();

        handler = new Handler();

        setupActionBar();

        setupViews();
        // Runs while serverTime is still null, so the unlock button shows until
        // FetchServerTimeTask refreshes; coinStore and the views set above must already exist.
        refreshUnlockState();

        loadBannerAd(coinStore.isNoAdsPurchased());

        new FetchServerTimeTask().execute();

        // A banner marked as needed is shown unless AppUtils says to hide it, in which case the
        // stored flag is cleared.
        if (coinStore.isBannerNeededForMainFlow()) {
            if (AppUtils.shouldHideBanner(this)) {
                coinStore.setBannerNeeded(false);
            } else {
                setupBanner();
            }
        }
    }

    /**
     * EarnCoinsActivitySingleTask overrides this to leave the up button off.
     */
    protected void enableHomeUp() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Id 101 is how onPrepareOptionsMenu finds this item to attach the coin counter.
        MenuItem item = menu.add(0, 101, 0, R.string.earn_coins);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    protected void onDestroy() {
        AppLogger.debug(TAG, "onDestroy() called");

        // Stops the timer and the pending ad so that neither touches this destroyed screen.
        cancelCountdown();

        handler.removeCallbacks(showAdRunnable);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if( itemId == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLogger.debug(TAG, "onPause() called");

        // Cancel the unlock task only when the activity is finishing.
        if (isFinishing()) {
            // On rotation the task keeps running; its onPostExecute then skips the refresh because
            // this screen is destroyed.
            cancelUnlockTask();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Attaches a freshly inflated coin counter each time the menu is prepared, so it shows the
        // stored amount at that moment.
        MenuItem item = menu.findItem(101);
        if (item != null) {
            item.setActionView(createCoinsActionView());
        }

        return true;
    }

    @Override
    protected void onResume() {
        AppLogger.debug(TAG, "onResume() called");

        // Refreshes the coin and reminder text on every return, picking up coins or settings
        // changed while the screen was away.
        updateCoinsText();
        updateReminderText();

        super.onResume();

        // Re-checks the banner on each resume and hides a banner already shown once AppUtils says
        // to hide it.
        if (coinStore.isBannerNeededForMainFlow()) {
            if (AppUtils.shouldHideBanner(this)) {
                coinStore.setBannerNeeded(false);
                if (bannerView != null) {
                    bannerView.setVisibility(View.GONE);
                }
            }
        }
    }
}
