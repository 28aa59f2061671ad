// Stands in for Play Billing's purchase flow parameters.
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails details) {
            params.skuDetails = details;
            return this;
        }

        /**
         * Builds without SkuDetails, where Play Billing throws.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
