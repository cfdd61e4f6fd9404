/*
 * Sits at the end of JoypleHttpCall: it logs failed results under the caller's tag, then passes
 * every result, success or failure, to the caller's callback. It runs on the HTTP worker thread.
 */
package com.galvano.platform.common.internal.net;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;

import org.json.JSONObject;

/** Hands the server's answer, as a JoypleResult, to the caller's callback. */
public class ServerResponseHandler {

    private final String mTag;
    private final IJoypleResultCallback<JSONObject> mCallback;

    public ServerResponseHandler(String tag, IJoypleResultCallback<JSONObject> callback) {
        mTag = tag;
        mCallback = callback;
    }

    /**
     * Package-private, so only this package's callers, such as JoypleHttpCall, deliver results.
     */
    void onResponse(JoypleResult<JSONObject> result) {
        if (!result.isSuccess()) {
            // For example tag "login" with -600 logs "login failed: -600" and the exception's
            // message.
            JoypleLogger.d("%s failed: %d %s", mTag, result.getErrorCode(), result.getErrorMessage());
        }
        mCallback.onResult(result);
    }
}
