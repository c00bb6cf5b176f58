package app.ads.open;

import android.content.Context;

import com.google.android.gms.internal.ads.ih0;
import com.google.android.gms.internal.ads.xu;

import r4.f_2;

/**
 * Runnable that performs one app-open ad load with the arguments captured at construction. The
 * fields are final, so every run uses the same values.
 */
public final class AppOpenAdLoader implements Runnable {
    public final Context context;
    public final String adUnitId;
    public final f_2 adRequest;
    public final int orientation;
    public final OpenAd.LoadCallback callback;

    public AppOpenAdLoader(Context context, String adUnitId, f_2 adRequest, int orientation, OpenAd.LoadCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adRequest = adRequest;
        this.orientation = orientation;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Context context = this.context;
        String adUnitId = this.adUnitId;
        f_2 request = this.adRequest;
        int orientation = this.orientation;
        OpenAd.LoadCallback callback = this.callback;
        // Only IllegalStateException is caught. It is reported with the tag "AppOpenAd.load", and
        // run() then returns normally. Any other exception type escapes run().
        try {
            new xu(context, adUnitId, request.a(), orientation, callback).a();
        } catch (IllegalStateException e) {
            ih0.c(context).a(e, "AppOpenAd.load");
        }
    }
}
