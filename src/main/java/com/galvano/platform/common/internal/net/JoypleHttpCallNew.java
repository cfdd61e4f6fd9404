/*
 * Makes a blocking request through OKHttpTemplate and always ends in a JSONObject of the envelope
 * shape SyncResponse reads. Transport and parse failures are turned into such an envelope. The
 * caller's parser therefore sees one shape for success and failure alike, and nothing here throws
 * a checked exception to the caller.
 */
package com.galvano.platform.common.internal.net;

import com.galvano.platform.common.internal.net.http.HttpRequest;
import com.galvano.platform.common.internal.net.http.OKHttpTemplate;
import com.galvano.platform.common.internal.net.http.OkHttpException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import kotlin.jvm.functions.Function1;

/**
 * Sends a request on the calling thread, for jobs that run off the UI thread, and reads the answer
 * with the caller's parser. Failures come as an error envelope: the server's error when a refused
 * answer carries one, else the HTTP status; no connection gives -600; an answer that is no JSON
 * gives -611.
 */
public class JoypleHttpCallNew {

    public static SyncResponse get(HttpRequest request, Function1<? super JSONObject, ? extends SyncResponse> parser) {
        JSONObject body;
        try {
            // A 2xx body that is no JSON throws JSONException and becomes -611.
            body = new JSONObject(new OKHttpTemplate(request).getResponse());
        } catch (OkHttpException e) {
            try {
                // A refused answer whose body is JSON is passed on as is, so the server's own
                // error envelope reaches the parser.
                body = new JSONObject(e.getBody());
            } catch (JSONException notEnvelope) {
                // The message is the exception's "code message" text, so a 503 with a plain-text
                // body gives errorCode 503 and errorType "503 Service Unavailable".
                body = error(e.getCode(), e.getMessage());
            }
        } catch (JSONException e) {
            body = error(-611, "JOYPLE_SERVER_JSON_PARSE_ERROR");
        } catch (IOException e) {
            // Any IOException, such as no connection or a timeout, gives -600 with the exception's
            // message.
            body = error(-600, e.getMessage());
        }
        return parser.invoke(body);
    }

    private static JSONObject error(int code, String message) {
        try {
            // status 0 with an error object is the failure form SyncResponse reads.
            return new JSONObject().put("status", 0).put("error", new JSONObject().put("errorCode", code).put("errorType", message));
        } catch (JSONException e) {
            // JSONObject.put declares JSONException; with these fixed keys it is rethrown
            // unchecked so callers need not handle it.
            throw new IllegalStateException(e);
        }
    }
}
