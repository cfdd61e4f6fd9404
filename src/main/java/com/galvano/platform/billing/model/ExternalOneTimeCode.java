/*
 * Reads one_time_code and payment_url from the server's JSON once. optString turns a missing key
 * into an empty string, which isValid then rejects. The URL is kept as text and parsed into a Uri
 * on each getPaymentUri call.
 */
package com.galvano.platform.billing.model;

import android.net.Uri;

import org.json.JSONObject;

/** The pay server's one-time code for an external payment, with the page that takes it. */
public class ExternalOneTimeCode {
    private final String mCode;
    private final String mPaymentUrl;

    public ExternalOneTimeCode(JSONObject json) {
        mCode = json.optString("one_time_code");
        mPaymentUrl = json.optString("payment_url");
    }

    /** A code without its page, or a page without a code, cannot be paid. */
    public boolean isValid() {
        return !mCode.isEmpty() && !mPaymentUrl.isEmpty();
    }

    public Uri getPaymentUri() {
        return Uri.parse(mPaymentUrl);
    }

    public String getPaymentUriString() {
        return mPaymentUrl;
    }
}
