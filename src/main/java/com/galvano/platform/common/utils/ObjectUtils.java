/*
 * One emptiness test for the value types the SDK passes around: null, text, collections, maps and
 * JSON objects.
 */
package com.galvano.platform.common.utils;

import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

public class ObjectUtils {

    /** Null, an empty string, collection, map or JSON object counts as empty. */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            // Only length counts, so a string made of spaces is not empty.
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value instanceof JSONObject) {
            return ((JSONObject) value).length() == 0;
        }
        // Anything else, such as 0, an array or a JSONArray, is never empty, whatever it holds.
        return false;
    }
}
