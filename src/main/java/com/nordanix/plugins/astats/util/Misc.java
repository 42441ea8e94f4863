package com.nordanix.plugins.astats.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conditional puts into a JSONObject; a JSONException becomes an IllegalArgumentException.
 */
public final class Misc {
    private Misc() {
    }

    /**
     * Puts the value unless it is null or empty text.
     */
    public static void putIfNotEmpty(JSONObject json, String key, Object value) {
        // Only null and zero-length CharSequence values are skipped; " ", 0 and empty JSON objects
        // are still put.
        putIf(json,
              value != null && !(value instanceof CharSequence && ((CharSequence) value).length() == 0),
              key,
              value);
    }

    public static void putIf(JSONObject json, boolean condition, String key, Object value) {
        if (condition) {
            try {
                json.put(key, value);
            } catch (JSONException jsonException) {
                // Wrapping the checked JSONException spares callers a try block, and the cause
                // stays attached.
                throw new IllegalArgumentException(jsonException);
            }
        }
    }
}
