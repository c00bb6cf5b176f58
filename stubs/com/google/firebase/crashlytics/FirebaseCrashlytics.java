package com.google.firebase.crashlytics;

// Stand-in for Firebase Crashlytics (a service, not to be contacted): keeps the latest log lines
// that would go with a crash report and writes them to the Android log.

import android.util.Log;

import java.util.ArrayDeque;

public class FirebaseCrashlytics {
    private static final int MAX_LINES = 1000;
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final ArrayDeque<String> lines = new ArrayDeque<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void log(String message) {
        if (lines.size() == MAX_LINES) lines.removeFirst();
        lines.addLast(message);
        Log.i("FirebaseCrashlytics", message);
    }
}
