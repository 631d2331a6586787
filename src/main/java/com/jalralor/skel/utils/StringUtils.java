package com.jalralor.skel.utils;

import android.text.TextUtils;

public class StringUtils {

    /**
     * null and "" are empty; whitespace is not.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * null, empty or not a whole number gives 0.
     */
    public static int toInt(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * null, empty or not a whole number gives 0.
     */
    public static long toLong(String str) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Compares contents; two nulls are equal.
     */
    public static boolean equals(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }

    /**
     * Whether str equals one of candidates (case-sensitive); null matches nothing.
     */
    public static boolean inList(String str, String... candidates) {
        if (str != null) {
            for (String candidate : candidates) {
                if (str.equals(candidate)) {
                    return true;
                }
            }
        }
        return false;
    }
}
