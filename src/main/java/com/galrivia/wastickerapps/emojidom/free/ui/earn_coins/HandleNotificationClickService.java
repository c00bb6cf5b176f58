/*
 * Handles a tap on the coin notification on an IntentService worker thread. It checks the top
 * activity of the most recent running task and, unless that is EarnCoinsActivity, starts the app's
 * launcher activity in a new, cleared task with an extra marking the launch as coming from the
 * notification. Any doubt in that check, such as a missing service, an empty task list, a missing
 * top activity or an exception, counts as a reason to launch.
 */
package com.galrivia.wastickerapps.emojidom.free.ui.earn_coins;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.galrivia.wastickerapps.emojidom.free.utils.AppLogger;

import java.util.List;

public class HandleNotificationClickService extends IntentService {
    private static final String TAG = HandleNotificationClickService.class.getSimpleName();

    public HandleNotificationClickService() {
        super(TAG);
    }

    private void launchApp() {
        Context context = getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        // Null when the package has no launcher activity; then nothing is started and only a debug
        // line is logged.
        Intent thisAppIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        if (thisAppIntent != null) {
            // Start the app in a new, cleared task.
            thisAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Tells the app that it was launched via the notification.
            thisAppIntent.putExtra("triggered_by_notification_key", true);
            startActivity(thisAppIntent);
        } else {
            AppLogger.debug(TAG, "Can't retrieve intent to launch app");
        }
    }

    /**
     * Returns false only when EarnCoinsActivity is known to be on top of the task.
     */
    private boolean shouldLaunchApp() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (am == null) {
            return true;
        }

        try {
            // Asks only for the most recent task; on newer Android versions this call is
            // restricted to the caller's own tasks.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (taskInfo == null || taskInfo.isEmpty()) {
                return true;
            }
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo == null) {
                return true;
            }
            // Compares the exact class name, so EarnCoinsActivitySingleTask on top does not count
            // as a match.
            boolean earnCoinsIsOnFront = componentInfo.getClassName().equals(
                    EarnCoinsActivity.class.getName());

            return !earnCoinsIsOnFront;
        } catch (Exception ex) {
            return true;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppLogger.debug(TAG, "Notification was tapped");
        if (!shouldLaunchApp()) {
            AppLogger.debug(TAG, "No need to launch Emojidom");
            return;
        }

        launchApp();
    }
}
