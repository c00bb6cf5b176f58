package com.galrivia.wastickerapps.emojidom.free.ui.earn_coins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galrivia.wastickerapps.emojidom.free.R;
import com.galrivia.wastickerapps.emojidom.free.WastickerApplication;
import com.galrivia.wastickerapps.emojidom.free.ui.EntryActivity;
import com.galrivia.wastickerapps.emojidom.free.utils.PreferencesStore;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdStandIn;
import com.google.android.gms.ads.FullScreenContentCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import notification.coins.CoinsNotificationScheduler;

/**
 * Earn coins and coin reminders. Needs the local NTP server: build/ntp-server.sh (chrony on
 * 127.0.0.1). 127.0.0.2 stands for a host where no server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class EarnCoinsTest {
    private Application app;
    private PreferencesStore prefs;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        System.setProperty("ntp.host", "127.0.0.1");
        AdStandIn.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = ((WastickerApplication) app).getSettings();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    @After
    public void tearDown() {
        System.setProperty("ntp.host", "127.0.0.1");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 40000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static boolean lastToastIs(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private EarnCoinsActivity start() {
        return Robolectric.buildActivity(EarnCoinsActivity.class).setup().get();
    }

    @Test
    public void unlockAgainstLocalServerAddsFiveCoinsOnceAndStartsCountdown() throws Exception {
        EarnCoinsActivity activity = start();
        TextView timer = activity.findViewById(R.id.timer);
        View unlock = activity.findViewById(R.id.buttonUnlockCoins);
        unlock.performClick();
        waitFor(() -> timer.getVisibility() == View.VISIBLE);
        assertEquals(5, prefs.getCoinsAmount());
        assertEquals(View.INVISIBLE, unlock.getVisibility());
        assertTrue(timer.getText().toString().matches("03:59:5\\d|04:00:00"));
        assertTrue(lastToastIs(activity.getString(R.string.got_coins_toast, 5)));
        // the interstitial follows the unlock after 1 s
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, AdStandIn.count(app, "show", AdStandIn.INTERSTITIAL));

        // a second unlock within the 4 hours adds nothing
        unlock.performClick();
        waitFor(() -> lastToastIs(activity.getString(R.string.try_later)));
        assertEquals(5, prefs.getCoinsAmount());
    }

    @Test
    public void unlockWithoutServerAddsNone() throws Exception {
        System.setProperty("ntp.host", "127.0.0.2");
        EarnCoinsActivity activity = start();
        activity.findViewById(R.id.buttonUnlockCoins).performClick();
        waitFor(() -> lastToastIs(activity.getString(R.string.try_later)));
        assertEquals(0, prefs.getCoinsAmount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonUnlockCoins).getVisibility());
    }

    /** Seconds left that the timer shows as hh:mm:ss (two digits each, minutes and seconds below 60). */
    private static int shownSeconds(TextView timer) {
        String text = timer.getText().toString();
        assertTrue(text, text.matches("\\d\\d:[0-5]\\d:[0-5]\\d"));
        String[] p = text.split(":");
        return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
    }

    @Test
    public void countdownShowsHoursMinutesSeconds() throws Exception {
        long start = System.currentTimeMillis();
        prefs.setNextCoinsUnlockDateServerTime(start + 3_723_900); // 01:02:03.9
        TextView timer = start().findViewById(R.id.timer);
        waitFor(() -> timer.getVisibility() == View.VISIBLE);
        long waited = System.currentTimeMillis() - start;
        int shown = shownSeconds(timer);
        assertTrue(shown <= 3723 && shown >= (3_723_900 - waited) / 1000 - 1);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(shown - 2, shownSeconds(timer));
    }

    @Test
    public void leavingBeforeServerTimeArrivesStartsNoCountdown() {
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        prefs.setNextCoinsUnlockDateServerTime(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1));
        ActivityController<EarnCoinsActivity> screen = Robolectric.buildActivity(EarnCoinsActivity.class).setup();
        TextView timer = screen.get().findViewById(R.id.timer);
        screen.get().finish();
        screen.pause().stop().destroy();
        for (Runnable task : background) task.run();
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, timer.getVisibility());
    }

    @Test
    public void rewardedAdAddsItsCoinsAndBannerShows() {
        AdStandIn.rewardAmount = 3;
        prefs.setCoinsAmount(1);
        EarnCoinsActivity activity = start();
        assertEquals("Test ad", activity.findViewById(R.id.adView).getContentDescription());
        activity.findViewById(R.id.buttonWatchRewardedAd).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(4, prefs.getCoinsAmount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonWatchRewardedAd).getVisibility());
    }

    @Test
    public void watchButtonReturnsWhenAdIsClosedEarlyOrFailsToShow() {
        AdStandIn.displayMillis = 10_000;
        EarnCoinsActivity activity = start();
        View watch = activity.findViewById(R.id.buttonWatchRewardedAd);
        View progress = activity.findViewById(R.id.rewardedCoinsProgressBar);
        FullScreenContentCallback ad = ReflectionHelpers.getField(
                ReflectionHelpers.getField(activity, "rewardedAdController"), "fullScreenCallback");
        watch.performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        ad.onAdDismissedFullScreenContent(); // closed before the reward
        assertEquals(View.VISIBLE, watch.getVisibility());
        assertEquals(View.INVISIBLE, progress.getVisibility());

        watch.performClick();
        ad.onAdFailedToShowFullScreenContent(new AdError(0, "Internal error.", AdStandIn.DOMAIN));
        assertEquals(View.VISIBLE, watch.getVisibility());
        assertEquals(0, prefs.getCoinsAmount());
    }

    private static void clickReminder(TextView switcher) {
        Spanned text = (Spanned) switcher.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(switcher);
    }

    @Test
    public void reminderOnSetsAlarmAndOffCancelsIt() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        prefs.setCoinsNotificationEnabled(false);
        prefs.setNextCoinsUnlockDateServerTime(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1));
        TextView switcher = start().findViewById(R.id.coinsReminderSwitcher);
        assertEquals(app.getString(R.string.turn_on_coins_reminder), switcher.getText().toString());

        clickReminder(switcher);
        assertTrue(prefs.isCoinsNotificationEnabled());
        assertEquals(app.getString(R.string.turn_off_coins_reminder), switcher.getText().toString());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(DelayedNotificationPublisher.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        clickReminder(switcher);
        assertTrue(!prefs.isCoinsNotificationEnabled());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void reminderWithoutPermissionShowsRationaleWhereAndroidAsksForIt() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.POST_NOTIFICATIONS, true);
        prefs.setCoinsNotificationEnabled(false);
        EarnCoinsActivity activity = start();
        clickReminder(activity.findViewById(R.id.coinsReminderSwitcher));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(
                "notifications_permission_dialog_tag") instanceof dialogs.PermissionRationaleDialog);
        assertTrue(!prefs.isCoinsNotificationEnabled());
        // OK asks for the permission; once granted the reminder is on
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(prefs.isCoinsNotificationEnabled());
    }

    private long firedAt;

    private Notification fireAlarm() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        manager.cancelAll();
        CoinsNotificationScheduler.scheduleAlarm(app, 1000);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        firedAt = alarm.triggerAtTime;
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        return shadowOf(manager).getNotification(15700);
    }

    @Test
    public void publisherPostsAndRearmsOnlyWhileRemindersAreOn() {
        prefs.setCoinsNotificationEnabled(true);
        Notification notification = fireAlarm();
        assertNotNull(notification);
        assertEquals("notification_channel_coins", notification.getChannelId());
        // scheduled 1 s ahead, fired, re-armed 4 h ahead (the clock stands still meanwhile)
        assertEquals(TimeUnit.HOURS.toMillis(4) - 1000, alarms.peekNextScheduledAlarm().triggerAtTime - firedAt);

        prefs.setCoinsNotificationEnabled(false);
        assertEquals(null, fireAlarm());
    }

    @Test
    public void notificationTapOpensEntryWhichForwardsTheFlag() throws Exception {
        prefs.setCoinsNotificationEnabled(true);
        Intent tap = shadowOf(fireAlarm().contentIntent).getSavedIntent();
        assertEquals(EntryActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("triggered_by_notification_key", false));

        Robolectric.setupContentProvider(
                com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerContentProvider.class,
                "com.galrivia.wastickerapps.emojidom.free.stickercontentprovider");
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, tap).setup().get();
        waitFor(() -> shadowOf(entry).peekNextStartedActivity() != null);
        assertTrue(shadowOf(entry).getNextStartedActivity()
                .getBooleanExtra("triggered_by_notification_key", false));
    }

    @Test
    public void clickServiceLaunchesTheAppFromTheNotification() {
        Robolectric.buildIntentService(HandleNotificationClickService.class).create().get()
                .onHandleIntent(new Intent());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("triggered_by_notification_key", false));
    }
}
