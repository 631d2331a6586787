package com.jalralor.skel.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.jalralor.skel.app.App;

/**
 * Static access to the app's resources through App.get(), so callers need no Context. Usable
 * once the Application has run onCreate.
 */
public class Res {

    public static Resources get() {
        return App.get().getResources();
    }

    public static String getString(int resId) {
        return get().getString(resId);
    }

    /**
     * The string resource is a format, e.g. "%1$s元".
     */
    public static String getString(int resId, Object... formatArgs) {
        return get().getString(resId, formatArgs);
    }

    public static String[] getStringArray(int resId) {
        return get().getStringArray(resId);
    }

    @SuppressWarnings("deprecation")
    public static int getColor(int resId) {
        return get().getColor(resId);
    }

    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(int resId) {
        return get().getDrawable(resId);
    }

    public static int getDimensionPixelSize(int resId) {
        return get().getDimensionPixelSize(resId);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return get().getDisplayMetrics();
    }
}
