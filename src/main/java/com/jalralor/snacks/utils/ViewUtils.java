package com.jalralor.snacks.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers of the older screens: text in the app's font, and a view's size and margins. A null
 * view is skipped, so callers can pass views their layout may lack.
 */
public class ViewUtils {

    /**
     * The whole text in the app's font (TypefaceSpan), for places that take a CharSequence but no
     * Typeface, such as action bar titles and menu items.
     */
    public static CharSequence getTypeFaceString(String text) {
        SpannableString s = new SpannableString(text);
        // The span covers the whole text. An empty string gets a zero-length span.
        s.setSpan(new TypefaceSpan(false), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    public static void setWidth(View view, int width) {
        if (view == null) return;
        ViewGroup.MarginLayoutParams lp = getParams(view);
        lp.width = width;
        // Changing the params fields alone does not relayout the view; setLayoutParams requests
        // it.
        view.setLayoutParams(lp);
    }

    public static void setHeight(View view, int height) {
        if (view == null) return;
        ViewGroup.MarginLayoutParams lp = getParams(view);
        lp.height = height;
        view.setLayoutParams(lp);
    }

    public static void setTopMargin(View view, int margin) {
        if (view == null) return;
        ViewGroup.MarginLayoutParams lp = getParams(view);
        lp.topMargin = margin;
        view.setLayoutParams(lp);
    }

    public static void setLeftMargin(View view, int margin) {
        if (view == null) return;
        ViewGroup.MarginLayoutParams lp = getParams(view);
        lp.leftMargin = margin;
        view.setLayoutParams(lp);
    }

    public static void setRightMargin(View view, int margin) {
        if (view == null) return;
        ViewGroup.MarginLayoutParams lp = getParams(view);
        lp.rightMargin = margin;
        view.setLayoutParams(lp);
    }

    /**
     * The view's own params when they hold margins (a LinearLayout's or RelativeLayout's keep
     * their rules); otherwise margin params copied from them, or WRAP_CONTENT ones for a view
     * not yet added to a parent.
     */
    private static ViewGroup.MarginLayoutParams getParams(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Returned as is, so a parent-specific subclass keeps its gravity, weight or rules.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            return (ViewGroup.MarginLayoutParams) lp;
        }
        if (lp != null) {
            // Only width and height carry over into the new margin params.
            return new ViewGroup.MarginLayoutParams(lp);
        }
        return new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
