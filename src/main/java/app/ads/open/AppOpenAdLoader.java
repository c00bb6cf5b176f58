/*
 * Runnable that keeps the context, ad unit id, AdRequest, orientation and load callback, and only
 * on run() passes them (with adRequest.a() in place of the request) to a new xu and calls its a().
 */
package app.ads.open;

import android.content.Context;

import com.google.android.gms.internal.ads.ih0;
import com.google.android.gms.internal.ads.xu;

import com.google.android.gms.ads.AdRequest;

public final class AppOpenAdLoader implements Runnable {
    public final Context context;
    public final String adUnitId;
    public final AdRequest adRequest;
    public final int orientation;
    public final AppOpenAd.AppOpenAdLoadCallback callback;

    public AppOpenAdLoader(Context context, String adUnitId, AdRequest adRequest, int orientation, AppOpenAd.AppOpenAdLoadCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adRequest = adRequest;
        this.orientation = orientation;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            new xu(context, adUnitId, adRequest.a(), orientation, callback).a();
        } catch (IllegalStateException e) {
            // Only IllegalStateException is caught; it goes to ih0.c(context).a tagged
            // "AppOpenAd.load" and is not rethrown.
            ih0.c(context).a(e, "AppOpenAd.load");
        }
    }
}
