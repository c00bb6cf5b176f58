/*
 * Shows the sticker packs passed in through the launching intent as a list and decides, for each
 * add tap, whether the pack goes straight to WhatsApp or opens the details screen. Each resume
 * starts a background task that refreshes every pack's whitelisted flag and then hands the list
 * back to the adapter. Each resume also reconnects billing if it is disconnected. Billing
 * callbacks store SKU prices, the no-ads flag and the purchased pack SKUs in the preferences
 * store, and the adapter's allowed ids are rebuilt from them. While coins have not yet been
 * gifted, a PurchaseRestorer receives both the purchased packs and the loaded pack list.
 */
package com.galrivia.wastickerapps.emojidom.free.ui.sticker_packs;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.galrivia.wastickerapps.emojidom.free.R;
import com.galrivia.wastickerapps.emojidom.free.WastickerApplication;
import com.galrivia.wastickerapps.emojidom.free.stickers_provider.StickerPack;
import com.galrivia.wastickerapps.emojidom.free.ui.sticker_pack_details.StickerPackDetailsActivity;
import com.galrivia.wastickerapps.emojidom.free.ui.sticker_pack_details.StickerPackImportActivity;
import com.galrivia.wastickerapps.emojidom.free.utils.AppLogger;
import com.galrivia.wastickerapps.emojidom.free.utils.AppUtils;
import com.galrivia.wastickerapps.emojidom.free.utils.PreferencesStore;
import com.galrivia.wastickerapps.emojidom.free.utils.PurchaseRestorer;

import billing.BillingManager;
import listeners.SkuDetailsListener;
import app.stickerui.CoinsHeaderView;
import app.stickerui.CoinsMenuActivity;
import common.WhatsAppPackageChecker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * onCreate passes this activity to the BillingManager as its listener, so the onBilling* callbacks
 * and onPurchasesUpdated below are delivered from that manager.
 */
public class StickerPackListActivity extends CoinsMenuActivity implements BillingManager.BillingListener {
    private static final String LOG_TAG = StickerPackListActivity.class.getSimpleName();
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private StickerPackListAdapter adapter;
    private ArrayList<StickerPack> stickerPacks;
    private StickerPackLoaderTask packsLoaderTask;
    private PreferencesStore preferences;
    private BillingManager billingManager;
    private CoinsHeaderView coinsHeader;

    /**
     * Holds the preferences store only weakly and does nothing if it has been collected or the SKU
     * list is null.
     */
    private static class SkuDetailsCallback implements SkuDetailsListener {
        private final WeakReference<PreferencesStore> prefsRef;

        SkuDetailsCallback(PreferencesStore preferencesStore) {
            this.prefsRef = new WeakReference<>(preferencesStore);
        }

        @Override
        public void onSkuDetails(com.android.billingclient.api.BillingResult result, List<SkuDetails> list) {
            PreferencesStore preferencesStore = this.prefsRef.get();
            if (preferencesStore != null && list != null) {
                for (SkuDetails skuDetails : list) {
                    // Prices are stored under each SKU, so a later query overwrites the stored
                    // price of the same SKU.
                    preferencesStore.setIapPrice(skuDetails.getSku(), skuDetails.getPrice());
                }
            }
        }
    }

    /**
     * Holds the activity weakly so that a running task does not keep a finished activity alive.
     */
    static class StickerPackLoaderTask extends AsyncTask<StickerPack, Void, List<StickerPack>> {
        private final WeakReference<StickerPackListActivity> activityRef;

        StickerPackLoaderTask(StickerPackListActivity stickerPackListActivity) {
            this.activityRef = new WeakReference<>(stickerPackListActivity);
        }

        @Override
        protected final List<StickerPack> doInBackground(StickerPack... packs) {
            StickerPackListActivity stickerPackListActivity = this.activityRef.get();
            if (stickerPackListActivity == null) {
                // With no activity there is no context for the whitelist check, so the packs come
                // back unchanged.
                return Arrays.asList(packs);
            }
            for (StickerPack stickerPack : packs) {
                // This runs off the main thread and sets the flag on the same StickerPack objects
                // held in stickerPacks, because toArray copies only references.
                stickerPack.setWhitelisted(WhatsAppPackageChecker.isWhitelisted(stickerPackListActivity, stickerPack.identifier));
            }
            return Arrays.asList(packs);
        }

        @Override
        protected void onPostExecute(List<StickerPack> list) {
            StickerPackListActivity stickerPackListActivity = this.activityRef.get();
            // If the activity has been collected the result is dropped; a task cancelled in
            // onPause does not get here at all.
            if (stickerPackListActivity != null) {
                stickerPackListActivity.onPacksLoaded(list);
            }
        }
    }

    private List<String> purchasedSkus = new ArrayList<>();
    /**
     * Ids of packs bought for coins; onActivityResult clears and refills this same list object
     * instead of replacing it.
     */
    private List<String> whitelistedPackIds = new ArrayList<>();

    private PurchaseRestorer purchaseRestorer;

    /**
     * A tap on the row always opens details; only the add button goes through handlePackTap.
     */
    private final StickerPackListAdapter.StickerPackClickListener onDetailsClick = (stickerPack) -> openPackDetails(stickerPack);
    private final StickerPackListAdapter.StickerPackAddListener onAddClick = (stickerPack) -> handlePackTap(stickerPack);

    private void openPackDetails(StickerPack stickerPack) {
        Intent intent = new Intent(StickerPackListActivity.this, StickerPackDetailsActivity.class);
        intent.putExtra("show_up_button", true);
        intent.putExtra("sticker_pack", stickerPack);
        // Request code 35 is what onActivityResult checks so it can reload the coin-bought ids
        // when the user returns.
        startActivityForResult(intent, 35);
    }

    // Packs that are free or already unlocked are added directly; anything else opens the details screen.
    private void handlePackTap(StickerPack stickerPack) {
        // Coin-bought ids are matched against the pack's IAP SKU, just like purchases, so a paid
        // pack whose SKU is in neither list always falls through to details.
        if (!stickerPack.isIap() || this.purchasedSkus.contains(stickerPack.getIapSku()) || this.whitelistedPackIds.contains(stickerPack.getIapSku())) {
            // If stickers are pending, the pack is added with the flag set to true only when
            // canAddPendingStickers allows it; otherwise the user is sent to details.
            if (!AppUtils.hasPendingStickers(stickerPack)) {
                addStickerPackToWhatsApp(stickerPack, false);
            } else if (AppUtils.canAddPendingStickers(stickerPack, this.preferences)) {
                addStickerPackToWhatsApp(stickerPack, true);
            } else {
                onDetailsClick.onPackClick(stickerPack);
            }
        } else {
            onDetailsClick.onPackClick(stickerPack);
        }
    }

    /**
     * Callback given to PurchaseRestorer so that restored coins show up in the header at once.
     */
    private void refreshCoins(int coins) {
        coinsHeader.setCoins(coins);
    }

    /**
     * Called on the main thread by the loader task with the freshly flagged packs.
     */
    private void onPacksLoaded(List<StickerPack> list) {
        this.adapter.setPacks(list);
        this.adapter.notifyDataSetChanged();
        boolean consumerInstalled = WhatsAppPackageChecker.isPackageInstalled(WhatsAppPackageChecker.CONSUMER_PACKAGE_NAME, getPackageManager());
        boolean businessInstalled = WhatsAppPackageChecker.isPackageInstalled(WhatsAppPackageChecker.BUSINESS_PACKAGE_NAME, getPackageManager());
        // The restorer gets the list only when either WhatsApp package is installed and coins have
        // not been gifted yet.
        if ((consumerInstalled || businessInstalled) && !this.preferences.isCoinsGifted()) {
            purchaseRestorer.onWhiteListedPacksChecked(list);
        }
    }

    /**
     * Picks how many previews fit in a row from the first visible row's measured width. Example:
     * 400px wide with 90px previews gives 400/90 = 4. The result is clamped to 1–5, so an
     * unmeasured width of 0 still gives 1. If no row is laid out yet, nothing changes.
     */
    private void updatePreviewCount() {
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        int firstVisiblePosition = this.layoutManager.findFirstVisibleItemPosition();
        StickerPackViewHolder stickerPackViewHolder = (StickerPackViewHolder) this.recyclerView.findViewHolderForAdapterPosition(firstVisiblePosition);
        if (stickerPackViewHolder != null) {
            this.adapter.setPreviewCount(Math.min(5, Math.max(stickerPackViewHolder.previewImagesContainer.getMeasuredWidth() / dimensionPixelSize, 1)));
        }
    }

    /**
     * The allowed ids have to be set before the adapter is attached, or the first bind would show
     * every paid pack as locked.
     */
    private void setupRecyclerView(List<StickerPack> list) {
        this.adapter = new StickerPackListAdapter(list, this.onAddClick, this.onDetailsClick);
        this.adapter.setAllowedIds(this.purchasedSkus, this.whitelistedPackIds);
        this.recyclerView.setAdapter(this.adapter);
        this.layoutManager = new LinearLayoutManager(this);
        this.layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(this.recyclerView.getContext(), this.layoutManager.getOrientation());
        this.recyclerView.addItemDecoration(dividerDecoration);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Runs after every layout pass; setPreviewCount redraws only when the count actually
        // changes.
        this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(() -> updatePreviewCount());
    }

    @Override
    public void onBillingDisconnected() {
        if (!this.preferences.isCoinsGifted()) {
            this.purchaseRestorer.onIapPurchasesChecked(new ArrayList<>());
        }
    }

    @Override
    public void onBillingConnected() {
        List<String> skus = new ArrayList<>();
        for (StickerPack stickerPack : this.stickerPacks) {
            if (stickerPack.isIap()) {
                skus.add(stickerPack.getIapSku());
            }
        }
        if (!skus.isEmpty()) {
            this.billingManager.querySkuDetails(BillingClient.SkuType.INAPP, skus, new SkuDetailsCallback(this.preferences));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the details screen, resultCode ignored, reloads the coin-bought packs
        // and redraws, since coins may have been spent there.
        if (requestCode == 35) {
            this.whitelistedPackIds.clear();
            this.whitelistedPackIds.addAll(this.preferences.getPacksBoughtForCoins());
            this.adapter.setAllowedIds(this.purchasedSkus, this.whitelistedPackIds);
            this.adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_list);
        this.recyclerView = findViewById(R.id.sticker_pack_list);
        this.stickerPacks = getIntent().getParcelableArrayListExtra("sticker_pack_list");
        this.preferences = ((WastickerApplication) getApplication()).getSettings();
        this.coinsHeader = new CoinsHeaderView(this, false);
        this.coinsHeader.setCoins(this.preferences.getCoinsAmount());
        this.purchasedSkus = this.preferences.getPurchasedIapSkus();
        this.whitelistedPackIds = this.preferences.getPacksBoughtForCoins();
        setupRecyclerView(this.stickerPacks);
        this.purchaseRestorer = new PurchaseRestorer(this.preferences, (coins) -> refreshCoins(coins));
        this.billingManager = new BillingManager(this, this);
        // The saved-state check opens the earn-coins screen only on first creation from a
        // notification, not again when the activity is recreated.
        if (savedInstanceState == null && getIntent().getBooleanExtra("triggered_by_notification_key", false)) {
            openEarnCoinsScreen();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.billingManager != null) {
            this.billingManager.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling stops onPostExecute from being delivered while paused; onResume always starts
        // a fresh task.
        if (this.packsLoaderTask != null && !this.packsLoaderTask.isCancelled()) {
            this.packsLoaderTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.coinsHeader.setCoins(this.preferences.getCoinsAmount());
        this.packsLoaderTask = new StickerPackLoaderTask(this);
        this.packsLoaderTask.execute(this.stickerPacks.toArray(new StickerPack[this.stickerPacks.size()]));
        // Reconnects only from the DISCONNECTED state, so a connection that is already connecting
        // or connected is left alone.
        if (this.billingManager != null && this.billingManager.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED) {
            this.billingManager.startConnection();
        }
    }

    @Override
    protected void onStickerPackSelected(String identifier, boolean focusFirstNotImported) {
        StickerPack stickerPack = AppUtils.findPackByIdentifier(this.stickerPacks, identifier);
        if (stickerPack != null) {
            Intent intent = new Intent(this, StickerPackImportActivity.class);
            intent.putExtra("sticker_pack", stickerPack);
            intent.putExtra("FOCUS_FIRST_NOT_IMPORTED_IMAGE", focusFirstNotImported);
            startActivity(intent);
            return;
        }
        AppLogger.warn(LOG_TAG, "Failed to find pack " + identifier);
    }

    @Override
    protected BillingManager getBillingManager() {
        return this.billingManager;
    }

    @Override
    protected PreferencesStore getStickerPreferences() {
        return this.preferences;
    }

    @Override
    protected boolean shouldShowNoAdsItem() {
        return true;
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> list) {
        List<String> packSkus = new ArrayList<>();
        if (list != null) {
            boolean noAdsPurchased = false;
            for (Purchase purchase : list) {
                List<String> skus = purchase.getSkus();
                if (skus.contains("noads")) {
                    noAdsPurchased = true;
                } else {
                    packSkus.addAll(skus);
                }
            }
            this.preferences.setNoAdsPurchased(noAdsPurchased);
            invalidateOptionsMenu();
        }
        this.preferences.setPurchasedIapSkus(packSkus);
        // The redraw is skipped only when both the old and new purchase lists are empty, e.g. a
        // user who has never bought anything.
        if (!this.purchasedSkus.isEmpty() || !packSkus.isEmpty()) {
            this.purchasedSkus = packSkus;
            this.adapter.setAllowedIds(packSkus, this.whitelistedPackIds);
            this.adapter.notifyDataSetChanged();
        }
        if (!this.preferences.isCoinsGifted()) {
            List<StickerPack> purchasedPacks = new ArrayList<>();
            // Maps the stored SKUs back to packs from the intent list; a SKU with no matching pack
            // is dropped.
            for (String sku : this.preferences.getPurchasedIapSkus()) {
                StickerPack stickerPack = AppUtils.findPackBySku(this.stickerPacks, sku);
                if (stickerPack != null) {
                    purchasedPacks.add(stickerPack);
                }
            }
            this.purchaseRestorer.onIapPurchasesChecked(purchasedPacks);
        }
    }
}
