/*
 * Membership tests between an iterable and a varargs list of items, matched with equals through
 * List.contains. A null source gives false for containsAny and containsAll, and true for
 * containsNone.
 */
package com.jalralor.skel.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IterableUtils {

    public static <T> boolean containsAny(Iterable<T> src, T... items) {
        boolean result = false;
        if (src != null) {
            List<T> candidates = Arrays.asList(items);
            for (T item : src) {
                if (candidates.contains(item)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public static <T> boolean containsAll(Iterable<T> src, T... items) {
        if (src != null) {
            // The list is copied into an ArrayList because Arrays.asList is fixed-size and its
            // remove would throw.
            List<T> candidates = new ArrayList<T>(Arrays.asList(items));
            for (T item : src) {
                if (candidates.contains(item)) {
                    // remove drops only one occurrence, so each duplicate item needs its own
                    // match. For example, items (a, a) against the source [a, b] leaves [a] and
                    // the method returns false.
                    candidates.remove(item);
                }
                if (candidates.isEmpty()) {
                    return true;
                }
            }
            // Reached when the source runs out, or when the source is empty; with no items given,
            // an empty source still returns true.
            return candidates.isEmpty();
        }
        return false;
    }

    public static <T> boolean containsNone(Iterable<T> src, T... items) {
        boolean result = true;
        if (src != null) {
            List<T> candidates = Arrays.asList(items);
            for (T item : src) {
                if (candidates.contains(item)) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

}
