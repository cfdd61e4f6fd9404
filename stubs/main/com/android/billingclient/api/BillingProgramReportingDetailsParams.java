/* Stand-in for Play Billing: asks for the token that reports a payment outside Play under a billing program. */
package com.android.billingclient.api;

public final class BillingProgramReportingDetailsParams {
    private BillingProgramReportingDetailsParams() {
    }

    public static Builder b() {
        return new Builder();
    }

    public static final class Builder {
        public Builder c(int program) {
            return this;
        }

        public BillingProgramReportingDetailsParams b() {
            return new BillingProgramReportingDetailsParams();
        }
    }
}
