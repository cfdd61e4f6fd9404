/* Stand-in for Play Billing: which owned purchases to list ("inapp" or "subs"). */
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    final String type;

    private QueryPurchasesParams(String type) {
        this.type = type;
    }

    public static Builder b() {
        return new Builder();
    }

    public static final class Builder {
        private String type;

        public Builder b(String type) {
            this.type = type;
            return this;
        }

        public QueryPurchasesParams a() {
            return new QueryPurchasesParams(type);
        }
    }
}
