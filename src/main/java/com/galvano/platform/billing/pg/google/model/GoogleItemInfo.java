/*
 * Parses the Play product's original JSON once in the constructor and keeps two objects: the whole
 * product for id, name and description, and one pricing object for currency, amount and formatted
 * price. Every getter reads from these with optString or optLong, so a missing field gives an
 * empty string or 0 rather than an error.
 */
package com.galvano.platform.billing.pg.google.model;

import com.android.billingclient.api.ProductDetails;
import com.galvano.platform.billing.internal.BillingUtils;
import com.galvano.platform.billing.model.AItemInfo;
import com.galvano.platform.billing.model.DiscountPromotionInfo;

import org.json.JSONException;
import org.json.JSONObject;

/** A Play product, priced by its one-time offer or its subscription's first offer. */
public class GoogleItemInfo extends AItemInfo {
    private final JSONObject mJson;
    private final JSONObject mPrice;
    private final boolean mIsSubs;

    public GoogleItemInfo(ProductDetails productDetails, boolean isSubs) throws JSONException {
        mJson = new JSONObject(productDetails.getOriginalJson());
        mIsSubs = isSubs;
        // A subscription is priced by the first pricing phase of its first offer. A subscription
        // without that array, or a one-time product without oneTimePurchaseOfferDetails, throws
        // JSONException from the constructor.
        mPrice = isSubs
                ? mJson.getJSONArray("subscriptionOfferDetails").getJSONObject(0).getJSONArray("pricingPhases").getJSONObject(0)
                : mJson.getJSONObject("oneTimePurchaseOfferDetails");
    }

    @Override
    public String getProductId() {
        return mJson.optString("productId");
    }

    @Override
    public String getItemType() {
        return mIsSubs ? "subs" : "inapp";
    }

    @Override
    public String getTitle() {
        return mJson.optString("name");
    }

    @Override
    public String getDescription() {
        return mJson.optString("description");
    }

    @Override
    public String getCurrency() {
        return mPrice.optString("priceCurrencyCode");
    }

    @Override
    public double getPrice() {
        // Converts micros to units. For example, 1990000 gives 1.99, and a missing amount gives 0.
        return mPrice.optLong("priceAmountMicros") / 1_000_000d;
    }

    @Override
    public String getCurrencySymbol() {
        // The symbol is derived from the formatted price text, not from the currency code.
        return BillingUtils.GetCurrencySymbol(getDisplayPrice());
    }

    @Override
    public String getIconUrl() {
        return "";
    }

    @Override
    public String getDisplayPrice() {
        return mPrice.optString("formattedPrice");
    }

    @Override
    public double getRewardPoints() {
        return 0;
    }

    @Override
    public double getRewardBonusPoints() {
        return 0;
    }

    /** Play products carry no discount promotion of the pay server. */
    @Override
    public DiscountPromotionInfo getDiscountPromotionInfo() {
        return null;
    }
}
