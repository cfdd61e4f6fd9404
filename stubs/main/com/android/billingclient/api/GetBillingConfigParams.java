/* Stand-in for Play Billing: asks for the store account's settings. */
package com.android.billingclient.api;

public final class GetBillingConfigParams {
    private GetBillingConfigParams() {
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        public GetBillingConfigParams a() {
            return new GetBillingConfigParams();
        }
    }
}
