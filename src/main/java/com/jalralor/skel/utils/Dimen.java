/*
 * Computes screen sizes in pixels for the default display. A static initializer runs once, when
 * the class loads, and assumes a soft navigation bar when the device reports neither a hardware
 * menu key nor a back key. isImmersiveMode and getPageHeight read that flag. getPageHeight starts
 * from the display-metrics height, adds the system navigation bar height in immersive mode, and
 * caps the sum at the real height. The real height comes from getRealMetrics on API 17 and above,
 * or from reflection below that. App.get() must already return a context when the class first
 * loads.
 */
package com.jalralor.skel.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.jalralor.skel.app.App;
import com.jalralor.skel.res.Res;
import com.jalralor.utils.Logger;

import java.lang.reflect.Method;

public class Dimen {

    private static final String TAG = Dimen.class.getSimpleName();

    private static boolean sHasSoftNaviBar = false;

    static {
        // Below API 14 the flag stays false, so immersive mode is never reported.
        if (Build.VERSION.SDK_INT >= 14) {
            boolean hasMenuKey = ViewConfiguration.get(App.get()).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            // no hardware menu or back key, so a soft navigation bar is assumed
            sHasSoftNaviBar = !hasMenuKey && !hasBackKey;
        }
    }

    public static int getNavigationBarHeight() {
        Resources resources = Res.get();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen, so the method returns 0.
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static int getRealHeight() {
        int realHeight;
        if (Build.VERSION.SDK_INT >= 17) {
            realHeight = getRealHeight17();
        } else {
            realHeight = getRealHeightLegacy();
        }
        // The reflective path yields 0 when it fails, so this falls back to the metrics height,
        // which may leave out the system bars.
        if (realHeight <= 0) {
            realHeight = Res.getDisplayMetrics().heightPixels;
        }
        return realHeight;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static int getRealHeight17() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) App.get().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    private static int getRealHeightLegacy() {
        int realHeight = 0;
        try {
            WindowManager windowManager = (WindowManager) App.get().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Method getRawHeight = Display.class.getMethod("getRawHeight");
            // Any failure here, such as a missing method, is logged and leaves the result at 0.
            realHeight = (Integer) getRawHeight.invoke(display);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        return realHeight;
    }

    public static boolean isImmersiveMode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && sHasSoftNaviBar;
    }

    public static boolean hasSoftNavigationBar() {
        return sHasSoftNaviBar;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    public static int dp2pixel(float dp) {
        final float scale = Res.get().getDisplayMetrics().density;
        // For example, 16 dp at density 1.5 gives round(24.0) = 24 px.
        return Math.round(dp * scale);
    }

    public static int getPageWidth() {
        return Res.getDisplayMetrics().widthPixels;
    }

    public static int getPageHeight() {
        int height = Res.getDisplayMetrics().heightPixels;
        if (isImmersiveMode()) {
            height += getNavigationBarHeight();
        }
        // For example, a metrics height of 1794 plus a 126 px bar gives 1920. If the real height
        // is 1920 the result stays 1920, and the cap keeps the sum from exceeding the physical
        // screen.
        return Math.min(height, getRealHeight());
    }

}
