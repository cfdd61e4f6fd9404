/*
 * An immutable product request built only through Builder. builder() starts from empty strings,
 * false and 0. builder(src) copies an existing request so single fields can be changed. build()
 * snapshots the builder's current values into final fields, so later changes to the builder do not
 * reach requests already built.
 */
package com.galvano.platform.billing;

/** What the game asks to buy: the product, and what the payment picker shows of it. */
public class PurchaseRequest {
    private final String productId;
    private final boolean subscription;
    private final String productName;
    private final double productPrice;
    private final String externalBenefitBadge;
    private final String externalBenefitDescription;

    /**
     * Private, so every request goes through Builder and its defaults.
     */
    private PurchaseRequest(Builder builder) {
        productId = builder.productId;
        subscription = builder.subscription;
        productName = builder.productName;
        productPrice = builder.productPrice;
        externalBenefitBadge = builder.externalBenefitBadge;
        externalBenefitDescription = builder.externalBenefitDescription;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** A builder that starts from src's values. */
    public static Builder builder(PurchaseRequest src) {
        // Copies all six fields, including both benefit texts. For example,
        // builder(req).productPrice(1.99).build() keeps req's id, name, subscription flag and
        // badge, and changes only the price.
        return new Builder().productId(src.productId).isSubscription(src.subscription).productName(src.productName)
                .productPrice(src.productPrice).externalBenefit(src.externalBenefitBadge, src.externalBenefitDescription);
    }

    public String getProductId() {
        return productId;
    }

    public boolean isSubscription() {
        return subscription;
    }

    public String getProductName() {
        return productName;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public String getExternalBenefitBadge() {
        return externalBenefitBadge;
    }

    public String getExternalBenefitDescription() {
        return externalBenefitDescription;
    }

    public static class Builder {
        /**
         * Empty-string defaults keep the getters non-null unless a setter is handed null.
         */
        private String productId = "";
        private boolean subscription;
        private String productName = "";
        /**
         * Stays 0 until set. ARequestItem then shows it as 0.0 when the store has no price text.
         */
        private double productPrice;
        private String externalBenefitBadge = "";
        private String externalBenefitDescription = "";

        public Builder productId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder isSubscription(boolean subscription) {
            this.subscription = subscription;
            return this;
        }

        public Builder productName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder productPrice(double productPrice) {
            this.productPrice = productPrice;
            return this;
        }

        /** The badge and text that the payment picker shows on the external payment. */
        public Builder externalBenefit(String badge, String description) {
            // Both texts are always set together, and a null for either is stored as null.
            this.externalBenefitBadge = badge;
            this.externalBenefitDescription = description;
            return this;
        }

        public PurchaseRequest build() {
            return new PurchaseRequest(this);
        }
    }
}
