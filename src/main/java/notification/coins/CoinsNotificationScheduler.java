/*
 * Posts a low-priority notification and keeps it recurring through AlarmManager.
 * triggerNotification posts notification 15700 on channel "notification_channel_coins" and then
 * schedules the next alarm four hours out. setAlarmAt cancels the pending alarm before registering
 * a broadcast to DelayedNotificationPublisher, so at most one alarm waits at a time. cancelAlarms
 * and cancelNotification undo the alarm and the shown notification separately. On platforms with
 * channels, createNotificationChannel must run before the first post, since a notification aimed
 * at a missing channel is not shown.
 */
package notification.coins;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.format.Time;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.galrivia.wastickerapps.emojidom.free.R;
import com.galrivia.wastickerapps.emojidom.free.ui.EntryActivity;
import com.galrivia.wastickerapps.emojidom.free.ui.earn_coins.DelayedNotificationPublisher;
import com.galrivia.wastickerapps.emojidom.free.ui.earn_coins.HandleNotificationClickService;
import com.galrivia.wastickerapps.emojidom.free.utils.AppLogger;
import com.galrivia.wastickerapps.emojidom.free.utils.AppUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CoinsNotificationScheduler {
    private static final String TAG = CoinsNotificationScheduler.class.getSimpleName();

    /**
     * Builds the same broadcast intent with request code 0 as setAlarmAt, so the cancel matches
     * the scheduled alarm.
     */
    public static void cancelAlarms(Context context) {
        AppLogger.debug(TAG, "Cancel notification alarms");
        getAlarmManager(context.getApplicationContext()).cancel(getAlarmPendingIntent(context));
    }

    public static void cancelNotification(Context context) {
        AppLogger.debug(TAG, "Notification is cancelled, if any");
        // 15700 is the id triggerNotification posts under; if nothing is showing, nothing happens.
        NotificationManagerCompat.from(context.getApplicationContext()).cancel(15700);
    }

    public static void createNotificationChannel(Context context) {
        // When AppUtils reports no channel support, nothing is created and none is needed.
        if (AppUtils.supportsNotificationChannels()) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                createChannel(notificationManager, "notification_channel_coins", context);
            }
        }
    }

    private static void createChannel(NotificationManager notificationManager, String channelId, Context context) {
        String channelName = context.getString(R.string.notification_channel_free_coins);
        // IMPORTANCE_LOW shows the notification without sound. Creating an existing channel id
        // again does not add a second channel, so repeated calls are harmless.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setLightColor(Color.WHITE);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static String getNotificationTitle(Context context) {
        String title = context.getString(R.string.coins_notification_title);
        // Upper-cases the first character and lower-cases the rest in the default locale, e.g.
        // "FREE COINS" becomes "Free coins"; an empty string throws at substring(0, 1).
        return title.substring(0, 1).toUpperCase() + title.substring(1, title.length()).toLowerCase();
    }

    private static PendingIntent getContentIntent(Context context) {
        // When mutability must be declared, a tap opens EntryActivity through an immutable
        // PendingIntent; otherwise it starts HandleNotificationClickService with no flags.
        if (AppUtils.requiresPendingIntentMutability()) {
            Intent intent = new Intent(context, EntryActivity.class);
            // The entry activity starts in a fresh task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Only the activity path carries this extra; the service intent has none.
            intent.putExtra("triggered_by_notification_key", true);
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }
        return PendingIntent.getService(context, 0, new Intent(context, HandleNotificationClickService.class), 0);
    }

    private static PendingIntent getAlarmPendingIntent(Context context) {
        Intent intent = new Intent(context, DelayedNotificationPublisher.class);
        intent.putExtra("action", "action_coins_notification");
        // FLAG_CANCEL_CURRENT discards any earlier PendingIntent for this intent and makes a new
        // one; FLAG_MUTABLE is added only where AppUtils says mutability must be declared.
        return PendingIntent.getBroadcast(context, 0, intent, AppUtils.requiresPendingIntentMutability()
                ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static void triggerNotification(Context context) {
        AppLogger.debug(TAG, "triggerNotification() method was called");
        Context applicationContext = context.getApplicationContext();
        // Auto-cancel removes the notification when tapped; the light is white, 1000 ms on and
        // 1000 ms off.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(applicationContext, "notification_channel_coins").setContentTitle(getNotificationTitle(applicationContext)).setContentText(applicationContext.getString(R.string.coins_notification_message)).setSmallIcon(R.drawable.ic_ghost_white).setColor(ContextCompat.getColor(applicationContext, R.color.green)).setColorized(true).setAutoCancel(true).setOngoing(false).setPriority(NotificationCompat.PRIORITY_LOW).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setLights(Color.WHITE, 1000, 1000);
        builder.setContentIntent(getContentIntent(applicationContext));
        // Reusing id 15700 replaces a notification still showing instead of adding another.
        NotificationManagerCompat.from(applicationContext).notify(15700, builder.build());
        AppLogger.debug(TAG, "Notification was posted");
        // Four hours is 14,400,000 ms; scheduling after each post keeps the cycle going.
        scheduleAlarm(context, TimeUnit.HOURS.toMillis(4));
    }

    public static void scheduleAlarm(Context context, long delayInMillis) {
        AppLogger.debug(TAG, "Attempt to schedule alarm in " + delayInMillis + " ms");
        // Current wall-clock time in epoch milliseconds; e.g. now 1,000,000 plus delay 14,400,000
        // sets the alarm for 15,400,000.
        Time now = new Time();
        now.setToNow();
        setAlarmAt(context, now.toMillis(false) + delayInMillis);
    }

    public static void setAlarmAt(Context context, long alarmTimeMillis) {
        Context applicationContext = context.getApplicationContext();
        // Clears the earlier alarm first so the new time replaces it rather than adding a second.
        cancelAlarms(context);
        AppLogger.debug(TAG, "Trigger notification alarm at " + new Date(alarmTimeMillis).toString());
        PendingIntent pendingIntent = getAlarmPendingIntent(applicationContext);
        // AppUtils decides between setExact and the inexact set.
        boolean canSetExact = AppUtils.supportsExactAlarms();
        AlarmManager alarmManager = getAlarmManager(applicationContext);
        if (canSetExact) {
            // RTC_WAKEUP: the time is wall-clock and the alarm wakes the device. set() may fire
            // later than requested.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTimeMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTimeMillis, pendingIntent);
        }
    }
}
