/*
 * Turns Base64 text in either alphabet back into a UTF-8 string.
 */
package com.galvano.platform.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class CodecUtils {

    /** Decodes standard or URL-safe Base64 text into a UTF-8 string. */
    public static String DecodeBase64(String encoded) {
        // Maps '-' and '_' to '+' and '/' so that DEFAULT decodes both forms, e.g. "a-_b" becomes
        // "a+/b".
        String standard = encoded.replace('-', '+').replace('_', '/');
        return new String(Base64.decode(standard, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
