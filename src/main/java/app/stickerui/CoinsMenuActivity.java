package app.stickerui;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.galrivia.wastickerapps.emojidom.free.R;
import com.galrivia.wastickerapps.emojidom.free.ui.earn_coins.EarnCoinsActivity;
import com.galrivia.wastickerapps.emojidom.free.utils.PreferencesStore;

import billing.BillingManager;

/**
 * Base screen whose menu shows the coin count, which leads to Earn coins, and where allowed the
 * purchase of no-ads.
 */
public abstract class CoinsMenuActivity extends AddStickerPackActivity {

    private static final String NO_ADS_SKU = "noads";

    /** Set by the CoinsHeaderView made for this screen. */
    CoinsHeaderView coinsHeader;

    protected abstract BillingManager getBillingManager();

    protected abstract PreferencesStore getStickerPreferences();

    protected abstract boolean shouldShowNoAdsItem();

    protected void openEarnCoinsScreen() {
        startActivity(new Intent(this, EarnCoinsActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.coins_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem coinsItem = menu.findItem(R.id.menu_coins);
        PreferencesStore preferences = getStickerPreferences();
        if (coinsItem != null && coinsHeader != null) {
            if (preferences != null) coinsHeader.setCoins(preferences.getCoinsAmount());
            coinsItem.setActionView(coinsHeader.detach());
        }
        MenuItem noAdsItem = menu.findItem(R.id.menu_no_ads);
        if (noAdsItem != null) {
            noAdsItem.setVisible(shouldShowNoAdsItem() && preferences != null && !preferences.isNoAdsPurchased());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_coins) {
            openEarnCoinsScreen();
            return true;
        }
        if (item.getItemId() == R.id.menu_no_ads) {
            BillingManager billingManager = getBillingManager();
            if (billingManager != null) {
                billingManager.launchPurchaseFlow(NO_ADS_SKU);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
