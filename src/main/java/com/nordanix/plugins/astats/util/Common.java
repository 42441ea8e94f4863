/*
 * emptyToNull turns an empty string into null; the require overloads throw
 * IllegalArgumentException, with or without a message, when the condition is false.
 */
package com.nordanix.plugins.astats.util;

public final class Common {
    private Common() {
    }

    public static String emptyToNull(String value) {
        return (value == null || value.length() == 0) ? null : value;
    }

    public static void require(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
