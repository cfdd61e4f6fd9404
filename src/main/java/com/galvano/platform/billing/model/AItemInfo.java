/*
 * Abstract store-item model: subclasses supply every field through the abstract getters, and
 * getItemInfo and toString read those getters back to build a JSON object for callers and a
 * multi-line debug string.
 */
package com.galvano.platform.billing.model;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AItemInfo {

    public AItemInfo() {
    }
    public abstract String getProductId();
    public abstract String getItemType();
    public abstract String getTitle();
    public abstract String getDescription();
    public abstract String getCurrency();
    public abstract double getPrice();
    public abstract String getCurrencySymbol();
    public abstract String getIconUrl();
    public abstract String getDisplayPrice();

    public abstract double getRewardPoints();
    public abstract double getRewardBonusPoints();
    public abstract DiscountPromotionInfo getDiscountPromotionInfo();

    /**
     * JSON keys are snake_case except rewardPoints and rewardBonusPoints, and
     * discount_promotion_info is added only when a promotion exists. A JSONException is swallowed,
     * so the object is returned holding only the keys written before the failure.
     */
    public JSONObject getItemInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", this.getTitle());
            jsonObject.put("description", this.getDescription());
            jsonObject.put("product_id", this.getProductId());
            // JSONObject.put with a double throws for NaN or infinity, so a NaN price returns an
            // object containing only title, description and product_id.
            jsonObject.put("price", this.getPrice());
            jsonObject.put("currency_symbol", this.getCurrencySymbol());
            jsonObject.put("currency", this.getCurrency());
            jsonObject.put("product_icon_url", this.getIconUrl());
            jsonObject.put("display_price", this.getDisplayPrice());
            jsonObject.put("rewardPoints", this.getRewardPoints());
            jsonObject.put("rewardBonusPoints", this.getRewardBonusPoints());

            DiscountPromotionInfo discountPromotionInfo = this.getDiscountPromotionInfo();
            if (discountPromotionInfo != null) {
                jsonObject.put("discount_promotion_info", discountPromotionInfo.toJson());
            }
        } catch (JSONException e) {
        }

        return jsonObject;
    }

    @Override
    @NonNull
    public String toString() {
        // getDiscountPromotionInfo is called twice here, once for the null check and once for its
        // text.
        return "AItemInfo {" +
                "\n  ProductId = '" + this.getProductId() + '\'' +
                "\n  ItemType = '" + this.getItemType() + '\'' +
                "\n  Title = '" + this.getTitle() + '\'' +
                "\n  Description = '" + this.getDescription() + '\'' +
                "\n  Price = '" + this.getPrice() + '\'' +
                "\n  Currency = '" + this.getCurrency() + '\'' +
                "\n  CurrencySymbol = '" + this.getCurrencySymbol() + '\'' +
                "\n  IconUrl = '" + this.getIconUrl() + '\'' +
                "\n  DisplayPrice = '" + this.getDisplayPrice() + '\'' +
                "\n  RewardPoints = '" + this.getRewardPoints() + '\'' +
                "\n  RewardBonusPoints = '" + this.getRewardBonusPoints() + '\'' +
                "\n  DiscountPromotionInfo = " + (this.getDiscountPromotionInfo() != null ? this.getDiscountPromotionInfo().toString() : "null") +
                "\n}";
    }
}
