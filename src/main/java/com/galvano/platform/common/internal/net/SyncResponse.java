/*
 * Turns the envelope JSON from JoypleHttpCallNew into a JoypleResult. Success yields the result
 * object, and failure yields the error's code, type and data.
 */
package com.galvano.platform.common.internal.net;

import com.galvano.platform.common.core.JoypleResult;

import org.json.JSONObject;

/**
 * The platform server's answer: {"status":1, "result":{…}} on success, or
 * {"status":0, "error":{"errorCode":…, "errorType":…}}.
 */
public class SyncResponse {

    private final JSONObject mResponse;

    public SyncResponse(JSONObject response) {
        mResponse = response;
    }

    public JoypleResult<JSONObject> getJoypleResult() {
        if (mResponse.optInt("status") == JoypleResult.API_SUCCESS) {
            JSONObject result = mResponse.optJSONObject("result");
            // A success without a result object yields an empty object, so content is never null
            // on success.
            return JoypleResult.GetSuccessResult(result == null ? new JSONObject() : result);
        }
        JSONObject error = mResponse.optJSONObject("error");
        // A failure without an error object cannot be read and is reported as -611.
        if (error == null) {
            return JoypleResult.GetFailResult(-611, "JOYPLE_SERVER_JSON_PARSE_ERROR");
        }
        // A missing errorCode gives 0 and a missing errorType gives ""; errorData stays null when
        // absent.
        return JoypleResult.GetFailResult(error.optInt("errorCode"), error.optString("errorType"), error.optJSONObject("errorData"));
    }
}
