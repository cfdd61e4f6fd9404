/* Stand-in for Play Billing a call's response code and message. */
package com.android.billingclient.api;

public final class BillingResult {
    private final int code;
    private final String message;

    BillingResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** 0 OK, 1 the user cancelled, -2 not supported. */
    public int getResponseCode() {
        return code;
    }

    public String getDebugMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
