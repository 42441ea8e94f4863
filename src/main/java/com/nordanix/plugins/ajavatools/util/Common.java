package com.nordanix.plugins.ajavatools.util;

import com.google.common.base.Throwables;

import java.util.Map;

public final class Common {
    private Common() {
    }

    /**
     * The value under key, or null.
     */
    public static <K, V> V get(Map<K, V> map, K key) {
        // Also null when the key maps to null.
        return map.get(key);
    }

    /**
     * Rethrows an unchecked throwable; wraps a checked one in a RuntimeException, which is
     * returned so the caller can write {@code throw Common.propagate(e)}.
     */
    public static RuntimeException propagate(Throwable e) {
        // RuntimeException and Error are thrown as they are.
        Throwables.throwIfUnchecked(e);
        return new RuntimeException(e);
    }
}
