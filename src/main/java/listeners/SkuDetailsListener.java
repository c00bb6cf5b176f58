package listeners;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/** Hears the store's answer to {@link billing.BillingManager#querySkuDetails}; the list is null on failure. */
public interface SkuDetailsListener {
    void onSkuDetails(BillingResult result, List<SkuDetails> skuDetails);
}
