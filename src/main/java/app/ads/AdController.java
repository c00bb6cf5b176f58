package app.ads;

import android.app.Activity;

/**
 * Both implementations here return false from showAd when no ad was shown.
 */
public interface AdController {
    boolean showAd(Activity activityContext);
    void loadAd();
}
