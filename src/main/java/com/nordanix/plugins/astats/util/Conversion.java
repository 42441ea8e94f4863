package com.nordanix.plugins.astats.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Prices between cents (int) and US dollars (BigDecimal).
 */
public final class Conversion {
    private Conversion() {
    }

    /**
     * 199 gives 1.99.
     */
    public static BigDecimal centsToUsd(int cents) {
        // Exact: the int becomes the unscaled value at scale 2, so -5 gives -0.05 and nothing is
        // rounded.
        return BigDecimal.valueOf(cents, 2);
    }

    /**
     * Rounds half up to whole cents: 1.995 gives 200.
     */
    public static int usdToCents(BigDecimal usd) {
        // HALF_UP rounds ties away from zero, so -1.995 gives -200.
        return usd.movePointRight(2).setScale(0, RoundingMode.HALF_UP).intValue();
    }
}
