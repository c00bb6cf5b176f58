/*
 * Sends each message to the Android log at the matching level and, when
 * WastickerApplication.localisationEnabled is set, also adds the message text to the Crashlytics
 * log. logDuration builds a timing message and routes it through debug.
 */
package com.galrivia.wastickerapps.emojidom.free.utils;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galrivia.wastickerapps.emojidom.free.WastickerApplication;

/** Outputs standard Android logs and reports if localisation is enabled. */
public class AppLogger {

  public static void debug(String tag, String message) {
    Log.d(tag, message);
    report(tag, message, Log.DEBUG);
  }

  public static void error(String tag, String message) {
    Log.e(tag, message);
    report(tag, message, Log.ERROR);
  }

  public static void info(String tag, String message) {
    Log.i(tag, message);
    report(tag, message, Log.INFO);
  }

  private static void report(String tag, String message, int priority) {
    // A null tag or message skips only the remote step, because the Android log call has already
    // run; only the message text is forwarded, not the tag or the level.
    if (tag == null || message == null) return;
    if (!WastickerApplication.localisationEnabled) return;
    FirebaseCrashlytics.getInstance().log(message);
  }

  public static void logDuration(String tag, String description, long duration) {
    if (tag == null || description == null) return;
    // Example: tag "Load", description "parse" and duration 12 give tag "Load_PRF" and the message
    // "parse took 12 ms".
    debug(tag + "_PRF", description + " took " + duration + " ms");
  }

  public static void ignore(String tag, String description) {}

  public static void warn(String tag, String message) {
    Log.w(tag, message);
    report(tag, message, Log.WARN);
  }
}
