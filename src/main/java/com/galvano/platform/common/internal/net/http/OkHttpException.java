/*
 * Carries a non-2xx answer so JoypleHttpCallNew can read the server's error from the body, or fall
 * back to the status code and message.
 */
package com.galvano.platform.common.internal.net.http;

/** A response outside 2xx, with its status code, message and body. */
public class OkHttpException extends Exception {

    private final int mCode;
    private final String mBody;

    public OkHttpException(int code, String message, String body) {
        // The message reads as "404 Not Found", which becomes errorType when the body is no JSON.
        super(code + " " + message);
        mCode = code;
        mBody = body;
    }

    public int getCode() {
        return mCode;
    }

    public String getBody() {
        return mBody;
    }
}
