// Stand-in for AndroidImageFilter's cn.Ragnarok.BitmapFilter (the library is not served here).
// Written from this app's caller (ImageFilterActivity) and res/values/arrays.xml image_filter_array
// (0 原图, 1 灰度, 2 复古, 3 反色).
package cn.Ragnarok;

import android.graphics.Bitmap;

/**
 * Colour filters for bitmaps. Each filter is a 4x5 colour matrix (as in
 * {@link android.graphics.ColorMatrix}) applied pixel by pixel to a copy.
 */
public final class BitmapFilter {

    /** 灰度: luminance (ITU-R BT.601 weights) in all three channels. */
    private static final int GRAY_STYLE = 1;
    /** 复古: sepia tones. */
    private static final int OLD_STYLE = 2;
    /** 反色: each colour channel inverted. */
    private static final int INVERT_STYLE = 3;

    private static final float[] GRAY = {
            0.299f, 0.587f, 0.114f, 0, 0,
            0.299f, 0.587f, 0.114f, 0, 0,
            0.299f, 0.587f, 0.114f, 0, 0,
            0, 0, 0, 1, 0,
    };

    private static final float[] OLD = {
            0.393f, 0.769f, 0.189f, 0, 0,
            0.349f, 0.686f, 0.168f, 0, 0,
            0.272f, 0.534f, 0.131f, 0, 0,
            0, 0, 0, 1, 0,
    };

    private static final float[] INVERT = {
            -1, 0, 0, 0, 255,
            0, -1, 0, 0, 255,
            0, 0, -1, 0, 255,
            0, 0, 0, 1, 0,
    };

    private BitmapFilter() {
    }

    /**
     * Returns a filtered copy of the bitmap: 1 gray, 2 old (sepia), 3 invert. Any other style
     * returns the bitmap itself, unchanged.
     */
    public static Bitmap changeStyle(Bitmap bitmap, int styleNo) {
        float[] matrix;
        switch (styleNo) {
            case GRAY_STYLE:
                matrix = GRAY;
                break;
            case OLD_STYLE:
                matrix = OLD;
                break;
            case INVERT_STYLE:
                matrix = INVERT;
                break;
            default:
                return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = apply(matrix, pixels[i]);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int apply(float[] m, int color) {
        int a = color >>> 24;
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
        int ng = clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
        int nb = clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
        int na = clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]);
        return (na << 24) | (nr << 16) | (ng << 8) | nb;
    }

    private static int clamp(float value) {
        return value < 0 ? 0 : value > 255 ? 255 : Math.round(value);
    }
}
