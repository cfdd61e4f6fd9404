/*
 * Takes the item type, product id and store JSON from the APurchase once, at construction. Later
 * reads never go back to the purchase, and nothing else of it, such as its payment key, is kept.
 */
package com.galvano.platform.billing.model;

/** A store purchase without a payment key: bought outside the game, to be redeemed with buyItemWithExternalPurchase. */
public class ExternalPurchase {
    private final String mItemType;
    private final String mProductId;
    private final String mOriginalJson;

    public ExternalPurchase(APurchase purchase) {
        mItemType = purchase.getItemType();
        mProductId = purchase.getProductId();
        mOriginalJson = purchase.getOriginalJsonStr();
    }

    public String getItemType() {
        return mItemType;
    }

    public String getProductId() {
        return mProductId;
    }

    /** The store's purchase JSON. */
    public String getOriginalJson() {
        return mOriginalJson;
    }
}
