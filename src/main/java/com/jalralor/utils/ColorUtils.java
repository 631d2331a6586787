/*
 * Derives colors from an ARGB int: a darker shade by halving HSV value, or a new alpha.
 */
package com.jalralor.utils;

import android.graphics.Color;

public class ColorUtils {
    public static int highlightColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        hsv[2] /= 2;

        return Color.HSVToColor(hsv);
    }

    public static int setAlpha(int color, float alpha) {
        // Maps alpha 0..1 to 0..255 by rounding, e.g. 0.5 gives 128.
        int a = Math.round(255 * alpha);

        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }
}
