/* Stand-in for Play Billing: the purchase token to consume. */
package com.android.billingclient.api;

public final class ConsumeParams {
    final String token;

    private ConsumeParams(String token) {
        this.token = token;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String token;

        public Builder setPurchaseToken(String token) {
            this.token = token;
            return this;
        }

        /**
         * Play Billing throws when no token is set; this stub keeps null.
         */
        public ConsumeParams build() {
            return new ConsumeParams(token);
        }
    }
}
