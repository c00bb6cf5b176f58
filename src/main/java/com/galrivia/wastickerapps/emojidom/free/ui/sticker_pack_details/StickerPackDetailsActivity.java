/*
 * Shows one sticker pack taken from the launching intent: its name, publisher, tray image, size
 * and a grid of stickers whose column count follows the list width. Button state comes from three
 * sources that all feed updateButtons: a background whitelist check started on every resume, Play
 * billing results in onPurchasesUpdated, and coin purchases stored in preferences. A paid pack
 * must be bought with money or coins before addPack sends it on to WhatsApp or to the import
 * screen. purchaseFlowStarted is saved across recreation, so a billing result that arrives after
 * the activity is rebuilt still adds the pack.
 */
package com.galrivia.wastickerapps.emojidom.free.ui.sticker_pack_details;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galrivia.wastickerapps.emojidom.free.R;
import com.galrivia.wastickerapps.emojidom.free.WastickerApplication;
import com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack;
import com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPackLoader;
import com.galrivia.wastickerapps.emojidom.free.ui.StickerPackInfoActivity;
import com.galrivia.wastickerapps.emojidom.free.utils.AppLogger;
import com.galrivia.wastickerapps.emojidom.free.utils.AppUtils;
import com.galrivia.wastickerapps.emojidom.free.utils.PreferencesStore;
import app.stickerui.CoinsHeaderView;
import app.stickerui.CoinsMenuActivity;
import common.WhatsAppPackageChecker;
import billing.BillingManager;
import adapters.PlaceholderStickerPackAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

public class StickerPackDetailsActivity extends CoinsMenuActivity implements BillingManager.BillingListener {

    private static final String logTag = StickerPackDetailsActivity.class.getSimpleName();
    /**
     * Bundle key under which purchaseFlowStarted is written in onSaveInstanceState and read back
     * in onCreate.
     */
    private static final String BILLING_PURCHASE_FLOW_STARTED_KEY = "billing_purchase_flow_started_key";

    private RecyclerView stickerList;
    private GridLayoutManager gridLayoutManager;
    private StickerImageAdapter adapter;
    private StickerPack stickerPack;
    /**
     * A new task is created on each onResume and cancelled in onPause, so the whitelist is checked
     * again every time the screen comes back.
     */
    private WhitelistCheckTask whitelistTask;
    private View addToWhatsAppButton;
    private View buyForCoinsButton;
    private View orText;
    private View alreadyAddedText;
    private View divider;
    private TextView addToWhatsAppText;
    private PreferencesStore prefs;
    private BillingManager billingManager;
    private AlertDialog coinsDialog;
    private AlertDialog rateDialog;
    /**
     * Sticky: updateButtons ORs new results into it, so once the pack is seen as added, later
     * refreshes that pass addedFlag keep the "already added" state.
     */
    private boolean addedFlag;
    /**
     * Starts at 0, so the first layout pass that computes a non-zero count always applies it.
     */
    private int columnCount;
    /**
     * Set when the billing flow is launched and consumed in onPurchasesUpdated, so a pack is added
     * automatically only after a purchase started from this screen.
     */
    private boolean purchaseFlowStarted;
    /**
     * True when the pack was paid for, either through Play billing or with coins.
     */
    private boolean purchased = false;
    private CoinsHeaderView coinsHeader;

    /**
     * Runs on every global layout of the list and is never removed, so the column count follows
     * width changes such as rotation.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int imageReqWidth = stickerList.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size);
            // Integer division truncates: for example, a 1000 px wide list with 240 px images
            // gives 4 columns, not 4.17.
            updateColumnCount(stickerList.getWidth() / imageReqWidth);
        }
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // The divider is only shown once the list has been scrolled away from the top.
        private void updateDividerVisibility(RecyclerView recyclerView) {
            final boolean shouldShow = recyclerView.computeVerticalScrollOffset() > 0;
            if (divider != null)
                divider.setVisibility(shouldShow ?
                        View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            updateDividerVisibility(recyclerView);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateDividerVisibility(recyclerView);
        }
    };

    /**
     * Animated packs always go to addStickerPackToWhatsApp with false. Static packs use it with
     * true when AppUtils reports an import is needed. Otherwise the import screen opens without
     * focusing any image.
     */
    private void addPack() {
            if (stickerPack.animatedStickerPack) {
                addStickerPackToWhatsApp(stickerPack, false);
            } else if (AppUtils.isImportNeeded(stickerPack, prefs)) {
                addStickerPackToWhatsApp(stickerPack, true);
            } else {
                openImportActivity(stickerPack, false);
            }
    }

    /**
     * The dialog is not cancelable, so the user must choose OK or Cancel. It is kept in
     * coinsDialog so onDestroy can dismiss it.
     */
    private void showCoinPurchaseDialog() {
        String message = buildCoinDialogMessage();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
                .setTitle(R.string.coins_purchase_reconfirm_dialog_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, id) -> onCoinPurchaseConfirmed(dialog, id))
                .setNegativeButton(android.R.string.cancel, (dialog, id) -> onCoinPurchaseCancelled(dialog, id));

        coinsDialog = dialogBuilder.create();
        coinsDialog.show();
    }

    private String buildCoinDialogMessage() {
        String dialogMessage1 = getString(R.string.coins_purchase_reconfirm_dialog_message, stickerPack.getCoins());
        String dialogMessage2 = getString(R.string.coins_purchase_reconfirm_dialog_message_2);
        // The first line is formatted with the pack's coin price, and the second line follows
        // after a newline.
        return dialogMessage1.concat("\n").concat(dialogMessage2);
    }

    @Override
    protected boolean shouldShowNoAdsItem() {
        return false;
    }

    /**
     * Needs stickerPack already set by onCreate, because its fields are read before the null check
     * further down.
     */
    private void bindViews() {
        TextView name = findViewById(R.id.pack_name);
        TextView publisher = findViewById(R.id.author);
        ImageView trayImage = findViewById(R.id.tray_image);
        SimpleDraweeView imageView = findViewById(R.id.sticker_details_expanded_sticker);
        TextView packSize = findViewById(R.id.pack_size);

        View verticalTextView = findViewById(R.id.verticalTextView);
        verticalTextView.setVisibility(stickerPack.animatedStickerPack ? View.VISIBLE : View.INVISIBLE);

        addToWhatsAppButton = findViewById(R.id.add_to_whatsapp_button_enabled);
        addToWhatsAppText = findViewById(R.id.add_to_whatsapp_button_text);
        addToWhatsAppButton.setOnClickListener(v -> onAddClicked(v));
        // Paid packs start with the add button disabled. onPurchasesUpdated enables it once
        // billing reports back, and until then onAddClicked ignores clicks.
        if (stickerPack != null && stickerPack.isIap()) {
            addToWhatsAppButton.setEnabled(false);
        }

        orText = findViewById(R.id.or);

        buyForCoinsButton = findViewById(R.id.buy_for_coins_button);
        buyForCoinsButton.setOnClickListener(v -> onBuyWithCoinsClicked(v));

        alreadyAddedText = findViewById(R.id.already_added_text);
        // A span count of 1 is only a starting value until layoutListener computes the real count
        // from the list width.
        gridLayoutManager = new GridLayoutManager(this, 1);
        stickerList = findViewById(R.id.sticker_list);
        stickerList.setLayoutManager(gridLayoutManager);
        stickerList.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        stickerList.addOnScrollListener(scrollListener);
        divider = findViewById(R.id.divider);
        if (adapter == null) {
            int size = getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size);
            int padding = getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding);
            // Animated packs get a PlaceholderStickerPackAdapter. Assigning it to this field
            // compiles only because it is a StickerImageAdapter subtype.
            adapter = stickerPack.animatedStickerPack
                    ? new PlaceholderStickerPackAdapter(getLayoutInflater(), R.drawable.sticker_error, size, padding, stickerPack)
                    : new StickerImageAdapter(getLayoutInflater(), R.drawable.sticker_error, size, padding, stickerPack);
            stickerList.setAdapter(adapter);
        }

        name.setText(stickerPack.name);
        publisher.setText(stickerPack.publisher);
        trayImage.setImageURI(StickerPackLoader.getStickerAssetUri(stickerPack.identifier, stickerPack.trayImage));
        packSize.setText(Formatter.formatShortFileSize(this, stickerPack.getTotalSize()));

        findViewById(R.id.info).setOnClickListener(v -> onInfoClicked(v));
    }

    private void onCoinPurchaseConfirmed(DialogInterface dialog, int id) {
        AppLogger.debug(logTag, "The user has confirmed the purchase.");
        completeCoinPurchase();
    }

    private static void onCoinPurchaseCancelled(DialogInterface dialog, int id) {
        AppLogger.debug(logTag, "The user hasn't confirmed the purchase. Cancel it.");
    }

    private void onAddClicked(View v) {
        if (!v.isEnabled()) {
            return;
        }

        // An unpaid paid pack starts the Play purchase. Free packs and packs already bought go
        // straight to addPack.
        if (stickerPack.isIap() && !purchased) {
            startBillingPurchase(stickerPack);
        } else {
            addPack();
        }
    }

    private void onBuyWithCoinsClicked(View v) {
        // An exact balance is enough: 50 coins can buy a 50-coin pack.
        if (prefs.getCoinsAmount() >= stickerPack.getCoins()) {
            showCoinPurchaseDialog();
        } else {
            AppUtils.showToast(this, R.string.not_enough_coins);
        }
    }

    private void onInfoClicked(View v) {
        openPackInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_pack_details);
        Intent intent = getIntent();
        boolean shouldShowUpAsClose = intent.getBooleanExtra("show_up_button", false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(shouldShowUpAsClose);
        }
        // The launching intent must carry the pack under "sticker_pack", because the code below
        // dereferences it without a null check.
        stickerPack = getIntent().getParcelableExtra("sticker_pack");
        prefs = ((WastickerApplication) getApplication()).getSettings();
        coinsHeader = new CoinsHeaderView(this, shouldShowUpAsClose);
        coinsHeader.setCoins(prefs.getCoinsAmount());
        purchaseFlowStarted = savedInstanceState != null && savedInstanceState.getBoolean(BILLING_PURCHASE_FLOW_STARTED_KEY, false);
        billingManager = new BillingManager(this, this);
        if (stickerPack.isIap()) {
            // Packs bought with coins are remembered in preferences by SKU, so they count as
            // purchased immediately. Play purchases are only known later, through
            // onPurchasesUpdated.
            purchased = purchased || prefs.getPacksBoughtForCoins().contains(stickerPack.getIapSku());
        }
        bindViews();
        // addedFlag is still false here, so the buttons first show the not-added state until
        // WhitelistCheckTask reports.
        updateButtons(addedFlag);
        // Counted only on a fresh creation, so a rotation does not inflate the viewed-packs total.
        if (savedInstanceState == null) {
            prefs.incrementViewedPacksAmount();
        }

        // Ask for a rating once, after enough packs have been viewed.
        if (!prefs.isRateDialogShown() && prefs.getViewedPacksAmount() >= 7) {
            showRateDialog();
            prefs.setRateDialogShown(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog windows from outliving the activity.
        if (coinsDialog != null) {
            coinsDialog.dismiss();
        }

        if (rateDialog != null) {
            rateDialog.dismiss();
        }

        if (billingManager != null) {
            billingManager.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A cancelled AsyncTask skips onPostExecute, so no stale result reaches updateButtons
        // after the screen is left.
        if (whitelistTask != null && !whitelistTask.isCancelled()) {
            whitelistTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The coin balance may have changed on another screen, so it is reloaded on every resume.
        coinsHeader.setCoins(prefs.getCoinsAmount());
        whitelistTask = new WhitelistCheckTask(this);
        whitelistTask.execute(stickerPack);
        // Purchases are queried again only when the billing connection reports DISCONNECTED.
        if (billingManager != null && billingManager.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED) {
            billingManager.queryPurchases();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The flag is written before super, so it goes into the same bundle that onCreate reads
        // back.
        outState.putBoolean(BILLING_PURCHASE_FLOW_STARTED_KEY, purchaseFlowStarted);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStickerPackSelected(String selectedPackId, boolean showImportDialog) {
        // Only the pack shown here can be opened; any other identifier is just logged.
        if (stickerPack.identifier.equals(selectedPackId)) {
            openImportActivity(stickerPack, showImportDialog);
        } else {
            AppLogger.warn(logTag, "Failed to find pack " + selectedPackId);
        }
    }

    /**
     * Records the SKU, subtracts the price (120 coins minus a 50-coin pack leaves 70), marks the
     * pack purchased, refreshes the menu and buttons, then adds the pack. There is no balance
     * check here, so callers must go through onBuyWithCoinsClicked first.
     */
    private void completeCoinPurchase() {
        prefs.addPackBoughtForCoins(stickerPack.getIapSku());
        int coinsLeft = prefs.getCoinsAmount() - stickerPack.getCoins();
        prefs.setCoinsAmount(coinsLeft);
        purchased = true;
        invalidateOptionsMenu();
        updateButtons(addedFlag);
        addPack();
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        // Built from the whole list and then written to preferences, so a list without "noads"
        // stores false. Because of the else-if, a purchase that lists both this pack's SKU and
        // "noads" sets only purchased.
        boolean isAdFree = false;
        // A null list leaves the preferences and the menu untouched, but the buttons are still
        // refreshed below.
        if (purchases != null) {
            for (Purchase p : purchases) {
                if (p != null) {
                    List<String> iaps = p.getSkus();
                    if (iaps.contains(stickerPack.getIapSku())) {
                        purchased = true;
                    } else if (iaps.contains("noads")) {
                        isAdFree = true;
                    }
                }
            }

            prefs.setNoAdsPurchased(isAdFree);
            invalidateOptionsMenu();
        }
        updateButtons(addedFlag);
        if (addToWhatsAppButton != null) {
            // Reverses the disabling that bindViews applies to paid packs, now that billing has
            // answered.
            addToWhatsAppButton.setEnabled(true);
        }
        // The flag is cleared whatever the outcome, so a later update without a new purchase flow
        // does not add the pack.
        if (purchaseFlowStarted) {
            purchaseFlowStarted = false;
            if (purchased) {
                addPack();
            }
        }
    }

    private void startBillingPurchase(StickerPack stickerPack) {
        if (billingManager != null) {
            // Set before launching, so the resulting onPurchasesUpdated knows to add the pack.
            purchaseFlowStarted = true;
            billingManager.launchPurchaseFlow(stickerPack.getIapSku());
        }
    }

    private void updateColumnCount(int count) {
        // Span count and rebinding change only when the count differs, so repeated layout passes
        // with the same width cost nothing.
        if (columnCount != count) {
            gridLayoutManager.setSpanCount(count);
            columnCount = count;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void openPackInfo() {
        launchPackInfoActivity(stickerPack.publisherWebsite, stickerPack.publisherEmail, stickerPack.privacyPolicyWebsite,
                StickerPackLoader.getStickerAssetUri(stickerPack.identifier, stickerPack.trayImage).toString());
    }

    private void showRateDialog() {
        // The positive button opens the store listing for this app's package. The negative button
        // only closes the dialog.
        rateDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.rate_dialog_text)
                .setPositiveButton(R.string.rate_dialog_positive_button,
                        (dialog, id) -> openRatingMarket(dialog, id))
                .setNegativeButton(R.string.rate_dialog_negative_button, null)
                .setCancelable(false)
                .show();
    }

    private void openImportActivity(StickerPack stickerPack, boolean showImportDialog) {
        Intent i = new Intent(this, StickerPackImportActivity.class);
        i.putExtra("sticker_pack", stickerPack);
        // Carries showImportDialog to the import screen under this key.
        i.putExtra("FOCUS_FIRST_NOT_IMPORTED_IMAGE", showImportDialog);
        startActivity(i);
    }

    private void openRatingMarket(DialogInterface dialog, int id) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        startActivity(intent);
    }

    /**
     * The nullable values are passed through as extras unchanged, together with the pack
     * identifier.
     */
    private void launchPackInfoActivity(@Nullable String publisherWebsite, @Nullable String publisherEmail, @Nullable String privacyPolicyWebsite, @Nullable String trayImageUrl) {
        Intent packInfo = new Intent(this, StickerPackInfoActivity.class);
        packInfo.putExtra("sticker_pack_id", stickerPack.identifier);
        packInfo.putExtra("sticker_pack_website", publisherWebsite);
        packInfo.putExtra("sticker_pack_email", publisherEmail);
        packInfo.putExtra("sticker_pack_privacy_policy", privacyPolicyWebsite);
        packInfo.putExtra("sticker_pack_tray_icon", trayImageUrl);
        startActivity(packInfo);
    }

    /**
     * Connection changes need no UI work here; purchase state arrives through onPurchasesUpdated.
     */
    @Override
    public void onBillingConnected() {

    }

    @Override
    public void onBillingDisconnected() {

    }

    /**
     * Gives the base activity this screen's billing manager and preferences.
     */
    @Override
    protected BillingManager getBillingManager() {
        return billingManager;
    }

    @Override
    protected PreferencesStore getStickerPreferences() {
        return prefs;
    }

    /**
     * The decision uses the argument, not addedFlag, so callers that want the sticky state pass
     * addedFlag. Whitelisted packs show "already added". Unpaid paid packs show the Play price and
     * the coin price. All other packs show the plain add button.
     */
    private void updateButtons(Boolean isWhitelisted) {
        addedFlag = addedFlag || isWhitelisted;

        if (isWhitelisted) {
            alreadyAddedText.setVisibility(View.VISIBLE);
            addToWhatsAppButton.setVisibility(View.GONE);
        } else {
            if (stickerPack.isIap() && !purchased) {
                alreadyAddedText.setVisibility(View.GONE);
                addToWhatsAppButton.setVisibility(View.VISIBLE);
                orText.setVisibility(View.VISIBLE);
                buyForCoinsButton.setVisibility(View.VISIBLE);

                String price = prefs.getIapPrice(stickerPack.getIapSku());
                addToWhatsAppText.setText(getString(R.string.buy_iap, price));

                TextView buyForCoinsText = findViewById(R.id.buy_for_coins_button_text);
                buyForCoinsText.setText(getString(R.string.coins, stickerPack.getCoins()));

                // Returning here keeps the "or" text and the coin button visible, skipping the
                // hiding below.
                return;
            } else {
                alreadyAddedText.setVisibility(View.GONE);
                addToWhatsAppButton.setVisibility(View.VISIBLE);
                addToWhatsAppText.setText(R.string.add_to_whatsapp);
            }
        }
        // Reached by the whitelisted branch and the free-or-purchased branch, which both hide the
        // coin option.
        orText.setVisibility(View.GONE);
        buyForCoinsButton.setVisibility(View.GONE);
    }

    /**
     * A static class holding only a weak reference, so the background check does not keep a
     * finished activity alive.
     */
    static class WhitelistCheckTask extends AsyncTask<StickerPack, Void, Boolean> {

        private final WeakReference<StickerPackDetailsActivity> stickerPackDetailsActivityWeakReference;

        WhitelistCheckTask(StickerPackDetailsActivity stickerPackDetailsActivity) {
            this.stickerPackDetailsActivityWeakReference = new WeakReference<>(stickerPackDetailsActivity);
        }

        @Override
        protected final Boolean doInBackground(StickerPack... stickerPacks) {
            StickerPack stickerPack = stickerPacks[0];
            // Unsupported packs report not whitelisted without asking WhatsAppPackageChecker.
            if (AppUtils.isPackUnsupported(stickerPack)) {
                return false;
            }
            StickerPackDetailsActivity stickerPackDetailsActivity = stickerPackDetailsActivityWeakReference.get();
            // The activity may already be collected while the task runs; in that case the check is
            // skipped.
            if (stickerPackDetailsActivity == null) {
                return false;
            }
            return WhatsAppPackageChecker.isWhitelisted(stickerPackDetailsActivity, stickerPack.identifier);
        }

        @Override
        protected void onPostExecute(@NonNull Boolean isWhitelisted) {
            // Runs on the main thread. The activity is looked up again because it may have gone
            // away since doInBackground.
            StickerPackDetailsActivity stickerPackDetailsActivity = stickerPackDetailsActivityWeakReference.get();
            if (stickerPackDetailsActivity != null) {
                stickerPackDetailsActivity.updateButtons(isWhitelisted);
            }
        }
    }

}
