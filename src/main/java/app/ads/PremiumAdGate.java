package app.ads;

import android.app.Activity;

import com.galrivia.wastickerapps.emojidom.free.utils.PreferencesStore;

/**
 * isNoAdsPurchased is checked on every call, so once it reports true nothing is loaded or shown
 * and showAd returns false.
 */
public class PremiumAdGate implements AdController {
    private final AdController delegate;
    private final PreferencesStore premiumChecker;

    public PremiumAdGate(AdController delegate, PreferencesStore premiumChecker) {
        this.delegate = delegate;
        this.premiumChecker = premiumChecker;
    }

    @Override
    public boolean showAd(Activity activityContext) {
        if (premiumChecker.isNoAdsPurchased()) {
            return false;
        }
        return delegate.showAd(activityContext);
    }

    @Override
    public void loadAd() {
        if (premiumChecker.isNoAdsPurchased()) {
            return;
        }
        delegate.loadAd();
    }
}
