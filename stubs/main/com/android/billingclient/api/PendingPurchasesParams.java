/* Stand-in for Play Billing: the client accepts pending purchases. */
package com.android.billingclient.api;

public final class PendingPurchasesParams {
    private PendingPurchasesParams() {
    }

    public static Builder c() {
        return new Builder();
    }

    public static final class Builder {
        /** One-time products may be pending. */
        public Builder b() {
            return this;
        }

        public PendingPurchasesParams a() {
            return new PendingPurchasesParams();
        }
    }
}
