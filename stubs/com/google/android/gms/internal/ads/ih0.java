package com.google.android.gms.internal.ads;

// Stand-in for Google Mobile Ads (not served by any registry): the SDK-internal error reporter
// that app.ads.open.AppOpenAdLoader calls, under that name. It writes to the Android log.

import android.content.Context;
import android.util.Log;

public final class ih0 {
    private static final ih0 INSTANCE = new ih0();

    public static ih0 c(Context context) {
        return INSTANCE;
    }

    public void a(Throwable error, String where) {
        Log.e("Ads", where, error);
    }
}
