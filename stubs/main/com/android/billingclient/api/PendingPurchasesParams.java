/* Stand-in for Play Billing: the client accepts pending purchases. */
package com.android.billingclient.api;

public final class PendingPurchasesParams {
    private PendingPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        /** One-time products may be pending. */
        public Builder enableOneTimeProducts() {
            // Sets no flag here, unlike Play Billing.
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
