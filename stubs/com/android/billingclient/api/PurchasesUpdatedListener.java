// Stand-in for Google Play Billing's PurchasesUpdatedListener: hears purchases made in a purchase flow (null on failure).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
