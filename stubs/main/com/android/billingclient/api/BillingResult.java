/* Stand-in for Play Billing (its public API differs from the names called here): a call's response code and message. */
package com.android.billingclient.api;

public final class BillingResult {
    private final int code;
    private final String message;

    BillingResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** 0 OK, 1 the user cancelled, -2 not supported. */
    public int c() {
        return code;
    }

    public String a() {
        return message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
