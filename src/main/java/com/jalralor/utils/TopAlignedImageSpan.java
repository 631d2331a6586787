/*
 * An ImageSpan whose image is drawn one text size higher than usual. Every constructor forwards to
 * the matching ImageSpan constructor, and only draw changes behavior, by adjusting the bottom
 * coordinate passed to the inherited drawing.
 */
package com.jalralor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

public class TopAlignedImageSpan extends ImageSpan {
    public TopAlignedImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    public TopAlignedImageSpan(Context context, Bitmap b, int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    public TopAlignedImageSpan(Drawable d) {
        super(d);
    }

    public TopAlignedImageSpan(Drawable d, int verticalAlignment) {
        super(d, verticalAlignment);
    }

    public TopAlignedImageSpan(Drawable d, String source) {
        super(d, source);
    }

    public TopAlignedImageSpan(Drawable d, String source, int verticalAlignment) {
        super(d, source, verticalAlignment);
    }

    public TopAlignedImageSpan(Context context, Uri uri) {
        super(context, uri);
    }

    public TopAlignedImageSpan(Context context, Uri uri, int verticalAlignment) {
        super(context, uri, verticalAlignment);
    }

    public TopAlignedImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public TopAlignedImageSpan(Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        // ImageSpan places the drawable from the bottom argument, so subtracting the text size
        // lifts the image: with bottom 60 and text size 40 px, it is drawn as if the line ended at
        // 20.
        super.draw(canvas, text, start, end, x, top, y, bottom - (int)paint.getTextSize(), paint);
    }
}
