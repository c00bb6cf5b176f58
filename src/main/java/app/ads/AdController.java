package app.ads;

import android.app.Activity;

/**
 * Both implementations here return false from showAd2 when no ad was shown.
 */
public interface AdController {
    boolean showAd2(Activity activityContext);
    void loadAd2();
}
