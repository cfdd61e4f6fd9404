/*
 * Keeps the server's JSON object as given and hands back that same object. Fields are read from it
 * by key, and nothing is parsed here.
 */
package com.galvano.platform.billing.model;

import org.json.JSONObject;

/** The player's lounge account and points: service_user_id, userkey, game_code, point_user_type, registration_date, total_point, pending_point, expiration_point. */
public class LoungePointInfo {
    private final JSONObject mInfo;

    public LoungePointInfo(JSONObject info) {
        mInfo = info;
    }

    public JSONObject getLoungePointInfo() {
        return mInfo;
    }
}
