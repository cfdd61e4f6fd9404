/*
 * Keeps the server's JSON for one subscription unparsed. getSubscriptionInfo returns that same
 * object for reading by key.
 */
package com.galvano.platform.billing.model;

import org.json.JSONObject;

/** One subscription the player holds, as the pay server sends it: product_id, payment_key, expiry_time. */
public class SubscriptionInfo {
    private final JSONObject mInfo;

    public SubscriptionInfo(JSONObject info) {
        mInfo = info;
    }

    public JSONObject getSubscriptionInfo() {
        return mInfo;
    }
}
