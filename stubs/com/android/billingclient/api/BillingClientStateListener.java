// Stand-in for Google Play Billing's BillingClientStateListener: hears connection set-up results.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
