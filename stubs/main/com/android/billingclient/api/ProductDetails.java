/* Stand-in for Play Billing: a product as Play lists it, from its JSON. */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetails {
    private final JSONObject json;

    ProductDetails(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    public String getProductId() {
        return json.optString("productId");
    }

    String type() {
        return json.optString("type", "inapp");
    }

    /** The subscription's offers, or null for a one-time product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        JSONArray offers = json.optJSONArray("subscriptionOfferDetails");
        if (offers == null) {
            return null;
        }
        List<SubscriptionOfferDetails> list = new ArrayList<>();
        for (int i = 0; i < offers.length(); i++) {
            // Only each offer's token is kept; Play Billing's offer details also carry the base
            // plan, pricing phases and tags.
            list.add(new SubscriptionOfferDetails(offers.optJSONObject(i).optString("offerToken")));
        }
        return list;
    }

    /** The product's JSON, with its name, description and offers' prices. */
    public String getOriginalJson() {
        return json.toString();
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
