/*
 * Applies one typeface, loaded from the asset hyzyj.ttf, to a whole view tree. applyTo walks
 * ViewGroups recursively and, on each TextView, sets that typeface and adds the subpixel text
 * flag. The typeface is created on first use and cached in a static field, so later calls reuse
 * it.
 */
package com.jalralor.skel.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralor.skel.app.App;

public class FontUtils {

    private static Typeface sTypeface = null;

    private static Typeface getTypeface() {
        if (sTypeface == null) {
            sTypeface = Typeface.createFromAsset(App.get().getAssets(), "hyzyj.ttf");
        }
        return sTypeface;
    }

    public static void applyTo(View v) {
        if (v != null) {
            if (v instanceof TextView) {
                ((TextView) v).setTypeface(getTypeface());
                ((TextView) v).setPaintFlags(((TextView) v).getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            } else if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View subView = ((ViewGroup) v).getChildAt(i);
                    applyTo(subView);
                }
            }
        }
    }

}
