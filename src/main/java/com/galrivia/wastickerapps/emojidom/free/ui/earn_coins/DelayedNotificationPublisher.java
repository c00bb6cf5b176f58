/*
 * Receives the delayed coin-reminder broadcast. When its action extra is the coins action and the
 * coin reminder setting is on, it has CoinsNotificationScheduler show the notification. Intents
 * with no action extra are ignored, and every other case is logged as a warning.
 */
package com.galrivia.wastickerapps.emojidom.free.ui.earn_coins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galrivia.wastickerapps.emojidom.free.WastickerApplication;
import com.galrivia.wastickerapps.emojidom.free.utils.AppLogger;

import notification.coins.CoinsNotificationScheduler;

public class DelayedNotificationPublisher extends BroadcastReceiver {
    public static final String TAG = DelayedNotificationPublisher.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.debug(TAG, "onReceive() called");
        if (intent == null) {
            return;
        }
        String action = intent.getStringExtra("action");
        if (action == null) {
            return;
        }
        // A coins action with the reminder turned off also reaches the warning below and shows
        // nothing.
        if ("action_coins_notification".equals(action)
                && ((WastickerApplication) context.getApplicationContext()).getSettings().isCoinsNotificationEnabled()) {
            CoinsNotificationScheduler.triggerNotification(context);
            return;
        }
        AppLogger.warn(TAG, "Unknown action from the intent: " + action);
    }
}
