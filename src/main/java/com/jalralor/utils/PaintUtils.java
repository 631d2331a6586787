package com.jalralor.utils;

import android.graphics.Paint;

import java.util.ArrayDeque;

/**
 * A small pool of Paints for draw() methods, so drawing allocates none. A recycled Paint is reset,
 * so whatever the last user set (shader, filter, shadow) does not reach the next one.
 */
public class PaintUtils {

    /**
     * Beyond 8 idle Paints, a recycled one is dropped and left to the collector.
     */
    private static final int MAX_POOL_SIZE = 8;

    private static final ArrayDeque<Paint> sPool = new ArrayDeque<Paint>();

    /**
     * An anti-aliased Paint in its default state; hand it back with recyclePaint.
     */
    public static Paint obtainPaint() {
        Paint paint;
        synchronized (sPool) {
            paint = sPool.poll();
        }
        if (paint == null) {
            paint = new Paint();
        }
        // Set on every take because reset() cleared it.
        paint.setAntiAlias(true);
        return paint;
    }

    public static void recyclePaint(Paint paint) {
        // null is ignored.
        if (paint == null) return;
        paint.reset();
        synchronized (sPool) {
            if (sPool.size() < MAX_POOL_SIZE) {
                // push and poll both work at the head, so the latest recycled Paint is reused
                // first.
                sPool.push(paint);
            }
        }
    }
}
