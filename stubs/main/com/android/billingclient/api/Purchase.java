/* Stand-in for Play Billing: one purchase, as its JSON. */
package com.android.billingclient.api;

import org.json.JSONObject;

public final class Purchase {
    private final JSONObject json;

    Purchase(JSONObject json) {
        this.json = json;
    }

    /** The purchase JSON: orderId, productId, purchaseToken, purchaseState, acknowledged, obfuscatedAccountId, obfuscatedProfileId. */
    public String c() {
        return json.toString();
    }

    /** The buyer id, or null for a purchase made without one. */
    public AccountIdentifiers a() {
        String accountId = json.optString("obfuscatedAccountId");
        return accountId.isEmpty() ? null : new AccountIdentifiers(accountId);
    }

    /** 1 purchased, 2 pending. */
    public int f() {
        return json.optInt("purchaseState");
    }

    /** The purchase token. */
    public String b() {
        return json.optString("purchaseToken");
    }

    @Override
    public String toString() {
        return c();
    }
}
