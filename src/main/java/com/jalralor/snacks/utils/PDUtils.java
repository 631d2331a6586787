/*
 * Formats a distance in meters for display, in kilometers when it reaches 1 km.
 */
package com.jalralor.snacks.utils;

import java.math.BigDecimal;

public class PDUtils {

    /**
     * 米转换为公里显示，不足1公里时按米显示
     */
    public static String m2km(double meter) {
        BigDecimal meter2distance = new BigDecimal(meter);
        BigDecimal meter2distance1 = new BigDecimal(1000);
        // Divides by 1000 to one decimal place, rounding down, e.g. 1550 gives 1.5 and "1.5Km",
        // while 850 gives 0.8 and falls back to "850.0m".
        float Value = meter2distance.divide(meter2distance1, 1, BigDecimal.ROUND_DOWN).floatValue();
        if (Value >= 1) {
            return Value + "Km";
        } else {
            return meter + "m";
        }
    }

}
