package com.jalralor.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ReplacementSpan;

public class SpanUtils {
    public static CharSequence applySpan(CharSequence c, Object... spans) {
        // a lone replacement span draws the whole text itself, so one placeholder character is enough
        if (spans.length == 1 && spans[0] instanceof ReplacementSpan && c != null && c.length() > 0) {
            // Empty or null text is left unchanged.
            c = "?";
        }

        // Each span covers the whole text, with exclusive bounds, so text typed at either edge is
        // not spanned.
        SpannableString s = new SpannableString(c);
        for (Object span : spans) {
            s.setSpan(span, 0, c.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return s;
    }
}
