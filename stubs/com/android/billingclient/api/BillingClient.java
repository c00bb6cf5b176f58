// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing), which no
// registry serves here. It plays the store on this device: it connects and answers unpaid (no
// products, no purchases) until a test's own call adds a product or completes a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int SERVICE_DISCONNECTED = -1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    // The store: in-app products by SKU with their prices, and the purchases of this user.
    private static final Map<String, String> products = new LinkedHashMap<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static BillingClient flowClient;
    private static String flowSku;

    private final PurchasesUpdatedListener listener;
    private int state = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test hook: the store now sells {@code sku} at {@code price}. */
    public static void addProduct(String sku, String price) {
        products.put(sku, price);
    }

    /**
     * Test hook: the user pays for {@code sku}. The client whose purchase flow for it is open hears
     * of the purchase; without an open flow the purchase is only owned (bought earlier).
     */
    public static void completePurchase(String sku) {
        Purchase purchase = new Purchase(sku, UUID.randomUUID().toString());
        purchases.add(purchase);
        BillingClient client = sku.equals(flowSku) ? flowClient : null;
        flowClient = null;
        flowSku = null;
        if (client != null && client.state != ConnectionState.CLOSED) {
            List<Purchase> bought = new ArrayList<>();
            bought.add(purchase);
            client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), bought);
        }
    }

    /** Test hook: back to an empty store with no purchases. */
    public static void reset() {
        products.clear();
        purchases.clear();
        flowClient = null;
        flowSku = null;
    }

    public int getConnectionState() {
        return state;
    }

    public boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        if (state == ConnectionState.CLOSED) {
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Client is closed"));
            return;
        }
        state = ConnectionState.CONNECTED;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        state = ConnectionState.CLOSED;
        if (flowClient == this) {
            flowClient = null;
            flowSku = null;
        }
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        if (!isReady()) {
            responseListener.onQueryPurchasesResponse(disconnected(), new ArrayList<>());
            return;
        }
        // The store sells in-app products only.
        List<Purchase> owned = SkuType.INAPP.equals(skuType) ? new ArrayList<>(purchases) : new ArrayList<>();
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!isReady()) {
            responseListener.onSkuDetailsResponse(disconnected(), null);
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if (SkuType.INAPP.equals(params.getSkuType()) && products.containsKey(sku)) details.add(new SkuDetails(sku, products.get(sku)));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    /** Opens the store's purchase screen; it stays open until a test completes the purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSkuDetails().getSku();
        BillingResult result;
        if (!isReady()) {
            result = disconnected();
        } else if (!products.containsKey(sku)) {
            result = new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available for purchase");
        } else if (owns(sku)) {
            result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned");
        } else {
            flowClient = this;
            flowSku = sku;
            return new BillingResult(BillingResponseCode.OK, "");
        }
        listener.onPurchasesUpdated(result, null);
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        if (!isReady()) {
            responseListener.onAcknowledgePurchaseResponse(disconnected());
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                purchase.acknowledged = true;
                responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
                return;
            }
        }
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Unknown purchase token"));
    }

    private static boolean owns(String sku) {
        for (Purchase purchase : purchases) if (purchase.getSkus().contains(sku)) return true;
        return false;
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not connected");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (!pendingPurchases) throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            return new BillingClient(listener);
        }
    }
}
