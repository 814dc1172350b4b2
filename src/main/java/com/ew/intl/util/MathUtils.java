/*
 * Exact decimal arithmetic on numbers given as text (prices).
 */
package com.ew.intl.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtils {

    /**
     * dividend / divisor rounded half-up to scale decimals; e.g. ("4990000", "1000000", 2) gives 4.99.
     */
    public static BigDecimal divide(String dividend, String divisor, int scale) {
        return new BigDecimal(dividend).divide(new BigDecimal(divisor), scale, RoundingMode.HALF_UP);
    }
}
