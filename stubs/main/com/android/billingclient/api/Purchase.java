/* Stand-in for Play Billing: one purchase, as its JSON. */
package com.android.billingclient.api;

import org.json.JSONObject;

public final class Purchase {
    private final JSONObject json;

    Purchase(JSONObject json) {
        // This wraps the store's own JSON object, not a copy, so a later state change in PlayStore
        // shows up here; a Play Billing purchase does not change.
        this.json = json;
    }

    /** The purchase JSON: orderId, productId, purchaseToken, purchaseState, acknowledged, obfuscatedAccountId, obfuscatedProfileId. */
    public String getOriginalJson() {
        return json.toString();
    }

    /** The purchase's own id as the flow was given it, or null for a purchase made without one. */
    public AccountIdentifiers getAccountIdentifiers() {
        String profileId = json.optString("obfuscatedProfileId");
        return profileId.isEmpty() ? null : new AccountIdentifiers(profileId);
    }

    /** 1 purchased, 2 pending. */
    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }

    /** The purchase token. */
    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    @Override
    public String toString() {
        return getOriginalJson();
    }
}
