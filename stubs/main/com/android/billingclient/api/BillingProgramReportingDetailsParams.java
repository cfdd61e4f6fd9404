/* Stand-in for Play Billing: asks for the token that reports a payment outside Play under a billing program. */
package com.android.billingclient.api;

public final class BillingProgramReportingDetailsParams {
    private BillingProgramReportingDetailsParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setBillingProgram(int program) {
            // The program is ignored here, unlike Play Billing, which keeps it in the params.
            return this;
        }

        public BillingProgramReportingDetailsParams build() {
            return new BillingProgramReportingDetailsParams();
        }
    }
}
