/*
 * Logs the call and hands creation of the coins notification channel to
 * CoinsNotificationScheduler, the only channel set up here.
 */
package com.galrivia.wastickerapps.emojidom.free.utils;

import android.content.Context;

import notification.coins.CoinsNotificationScheduler;

public class NotificationChannelSetup {

  public static void createChannels(Context context) {
    AppLogger.debug(NotificationChannelSetup.class.getSimpleName(), "createChannels() called");
    CoinsNotificationScheduler.createNotificationChannel(context);
  }
}
