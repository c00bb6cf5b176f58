// Stand-in for Google Play Billing's SkuDetailsParams: which SKUs of which type to look up.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds SKU-query parameters: setSkusList copies the list, the list defaults to empty, and build
 * rejects a missing type.
 */
public class SkuDetailsParams {
    private final List<String> skus;
    private final String skuType;

    private SkuDetailsParams(List<String> skus, String skuType) {
        this.skus = skus;
        this.skuType = skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return skus;
    }

    public String getSkuType() {
        return skuType;
    }

    public static class Builder {
        private List<String> skus = new ArrayList<>();
        private String skuType;

        public Builder setSkusList(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        public Builder setType(String skuType) {
            this.skuType = skuType;
            return this;
        }

        public SkuDetailsParams build() {
            if (skuType == null) throw new IllegalArgumentException("SKU type must be set");
            return new SkuDetailsParams(skus, skuType);
        }
    }
}
