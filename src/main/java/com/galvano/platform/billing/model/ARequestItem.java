/*
 * Base for one store's purchase request. The buyer, country and PurchaseRequest are fixed at
 * construction. The payment key, store item details, one-time code and external token are filled
 * in later as the purchase proceeds. Product id and subscription flag are read through the
 * PurchaseRequest. Subclasses supply the market, the money type and whether the item can be sold.
 */
package com.galvano.platform.billing.model;

import com.galvano.platform.billing.PurchaseRequest;
import com.galvano.platform.billing.eMoneyType;
import com.galvano.platform.common.core.Market;

/** One purchase on its way through a store: who buys what, and the payment key the pay server gave it. */
public abstract class ARequestItem {
    private final String mUserKey;
    private final String mCountryCode;
    private final PurchaseRequest mPurchaseRequest;
    /**
     * Starts empty, and setPaymentKey turns null into empty, so this is never null. Callers test
     * isEmpty, as GooglePurchase does.
     */
    private String mPaymentKey = "";
    /**
     * Null until the store's details are set. getProductDisplayPrice and GoogleRequestItem's
     * sellability check both read it.
     */
    private AItemInfo mItemInfo;
    private ExternalOneTimeCode mOneTimeCode;
    /**
     * Starts empty, but unlike the payment key its setter stores null as given.
     */
    private String mExternalTransactionToken = "";

    protected ARequestItem(String userKey, String countryCode, PurchaseRequest purchaseRequest) {
        mUserKey = userKey;
        mCountryCode = countryCode;
        mPurchaseRequest = purchaseRequest;
    }

    /** Whether the store can sell this item. */
    public abstract InAppItemResult getCreateResult();

    public abstract Market getMarket();

    public abstract eMoneyType getMoneyType();

    public String getProductId() {
        return mPurchaseRequest.getProductId();
    }

    public boolean isSubscription() {
        return mPurchaseRequest.isSubscription();
    }

    /** "subs" for a subscription, else "inapp". */
    public String getItemType() {
        return isSubscription() ? "subs" : "inapp";
    }

    /**
     * Returns the same "subs" or "inapp" string as getItemType.
     */
    public String getPackageKind() {
        return getItemType();
    }

    public String getUserKey() {
        return mUserKey;
    }

    /** The country of the buyer's store account. */
    public String getCountryCode() {
        return mCountryCode;
    }

    public PurchaseRequest getPurchaseRequest() {
        return mPurchaseRequest;
    }

    public String getPaymentKey() {
        return mPaymentKey;
    }

    public void setPaymentKey(String paymentKey) {
        mPaymentKey = paymentKey == null ? "" : paymentKey;
    }

    public AItemInfo getPGItemInfo() {
        return mItemInfo;
    }

    public void setPGItemInfo(AItemInfo itemInfo) {
        mItemInfo = itemInfo;
    }

    /** The store's price text, or the game's price without store details. */
    public String getProductDisplayPrice() {
        // Example: with no store details, a price of 1.99 gives "1.99" and an unset price gives
        // "0.0".
        return mItemInfo != null ? mItemInfo.getDisplayPrice() : String.valueOf(mPurchaseRequest.getProductPrice());
    }

    public ExternalOneTimeCode getExternalOneTimeCode() {
        return mOneTimeCode;
    }

    public void setOneTimeCode(ExternalOneTimeCode oneTimeCode) {
        mOneTimeCode = oneTimeCode;
    }

    public String getExternalTransactionToken() {
        return mExternalTransactionToken;
    }

    public void setExternalTransactionToken(String externalTransactionToken) {
        mExternalTransactionToken = externalTransactionToken;
    }

    public static class InAppItemResult {
        private final int mResponse;
        private final String mMessage;

        public InAppItemResult(int response, String message) {
            mResponse = response;
            mMessage = message;
        }

        public boolean isSuccess() {
            // Response 0 means the item can be sold. Any other code, such as GoogleRequestItem's
            // -3501, means it cannot.
            return mResponse == 0;
        }

        public int getResponse() {
            return mResponse;
        }

        public String getMessage() {
            return mMessage;
        }
    }
}
