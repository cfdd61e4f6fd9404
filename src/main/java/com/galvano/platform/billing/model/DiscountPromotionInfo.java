/*
 * Keeps the server's JSON object without copying or parsing it. toJson returns that same object,
 * so changes made through it show in toString.
 */
package com.galvano.platform.billing.model;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/** A discount that the pay server runs on a product, as it sends it. */
public class DiscountPromotionInfo {
    private final JSONObject mJson;

    public DiscountPromotionInfo(JSONObject json) {
        mJson = json;
    }

    public JSONObject toJson() {
        return mJson;
    }

    @Override
    @NonNull
    public String toString() {
        return mJson.toString();
    }
}
