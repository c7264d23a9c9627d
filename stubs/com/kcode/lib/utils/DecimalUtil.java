/*
 * Stand-in for the private base library com.kcode.lib (not served by any registry):
 * rounding of prices.
 */
package com.kcode.lib.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DecimalUtil {

    /** value with the given decimals: rounded half up, or cut off when roundHalfUp is false. */
    public static double formatNumber(double value, int scale, boolean roundHalfUp) {
        return BigDecimal.valueOf(value).setScale(scale, roundHalfUp ? RoundingMode.HALF_UP : RoundingMode.DOWN).doubleValue();
    }
}
