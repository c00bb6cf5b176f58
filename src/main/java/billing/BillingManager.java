package billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.galrivia.wastickerapps.emojidom.free.utils.AppLogger;

import listeners.SkuDetailsListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Talks to Play Billing for one activity. The listener always hears the full list of paid in-app
 * purchases: after a query and after a purchase flow ends in a purchase.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    private final Activity activity;
    private final BillingListener listener;
    private final BillingClient client;

    public interface BillingListener {
        void onPurchasesUpdated(List<Purchase> purchases);

        void onBillingConnected();

        void onBillingDisconnected();
    }

    public BillingManager(Activity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.client = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
    }

    /** One of BillingClient.ConnectionState: 0 until a connection is started. */
    public int getConnectionState() {
        return client.getConnectionState();
    }

    /** Connects, then reports the purchases. */
    public void startConnection() {
        connect(this::queryPurchases);
    }

    public void queryPurchases() {
        whenConnected(() -> client.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                AppLogger.warn(TAG, "Purchases query failed: " + result.getDebugMessage());
                return;
            }
            List<Purchase> paid = new ArrayList<>();
            for (Purchase purchase : purchases) {
                // A pending purchase is not paid yet.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                paid.add(purchase);
                if (!purchase.isAcknowledged()) acknowledge(purchase);
            }
            listener.onPurchasesUpdated(paid);
        }));
    }

    public void querySkuDetails(String type, List<String> skus, SkuDetailsListener skuDetailsListener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build();
        whenConnected(() -> client.querySkuDetailsAsync(params, skuDetailsListener::onSkuDetails));
    }

    public void launchPurchaseFlow(String sku) {
        querySkuDetails(BillingClient.SkuType.INAPP, Collections.singletonList(sku), (result, details) -> {
            if (details == null || details.isEmpty()) {
                AppLogger.warn(TAG, "No product " + sku + ": " + result.getDebugMessage());
                return;
            }
            SkuDetails product = details.get(0);
            client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(product).build());
        });
    }

    public void destroy() {
        client.endConnection();
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int code = result.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK || code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // The flow reports only what it sold; the listener wants everything owned.
            queryPurchases();
        } else {
            AppLogger.warn(TAG, "Purchase flow ended with " + code + ": " + result.getDebugMessage());
        }
    }

    private void acknowledge(Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        client.acknowledgePurchase(params, result -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                AppLogger.warn(TAG, "Acknowledge failed: " + result.getDebugMessage());
            }
        });
    }

    private void whenConnected(Runnable request) {
        if (client.isReady()) {
            request.run();
        } else {
            connect(request);
        }
    }

    private void connect(Runnable request) {
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onBillingConnected();
                    request.run();
                } else {
                    AppLogger.warn(TAG, "Billing setup failed: " + result.getDebugMessage());
                    listener.onBillingDisconnected();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                listener.onBillingDisconnected();
            }
        });
    }
}
