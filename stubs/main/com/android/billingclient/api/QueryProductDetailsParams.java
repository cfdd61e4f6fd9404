/* Stand-in for Play Billing: which products to list, by id and type. */
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
    final List<Product> products;

    private QueryProductDetailsParams(List<Product> products) {
        this.products = products;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<Product> products;

        public Builder setProductList(List<Product> products) {
            this.products = products;
            return this;
        }

        /**
         * Null or empty lists pass here; Play Billing throws IllegalArgumentException.
         */
        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(products);
        }
    }

    public static final class Product {
        final String id;
        final String type;

        private Product(String id, String type) {
            this.id = id;
            this.type = type;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String id;
            private String type;

            public Builder setProductId(String id) {
                this.id = id;
                return this;
            }

            public Builder setProductType(String type) {
                this.type = type;
                return this;
            }

            /**
             * Play Billing throws when id or type is unset; this stub does not.
             */
            public Product build() {
                return new Product(id, type);
            }
        }
    }
}
