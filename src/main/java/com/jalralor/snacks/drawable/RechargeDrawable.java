/*
 * Draws the same notched card outline as a flat shape. Its top corners are rounded, a round notch
 * is cut into the top edge, and the bottom corners can be rounded too. The outline is built from
 * the bounds size on first draw, cached, and dropped on every setBounds. Each draw fills it in the
 * fixed color from getColor, shifted one pixel and clipped past the top and left margin, with no
 * shadow or gradient.
 */
package com.jalralor.snacks.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;

import com.jalralor.skel.res.Res;
import com.jalralor.skel.utils.Dimen;
import com.jalralor.snacks.R;
import com.jalralor.utils.PaintUtils;

public class RechargeDrawable extends ShapeDrawable {

    private static final int SHADOW_WIDTH  = Dimen.dp2pixel(3);
    private static final int CORNER_RADIUS = Res.getDimensionPixelSize(R.dimen.coupon_corner_radius);

    private boolean mIsBottomRounded = false;
    private Path    mPath     = null;
    
    /**
     * Setting this does not drop the cached path, so it only shapes a path built on the first draw
     * or after the next setBounds.
     */
    public void setIsBottomRounded(boolean isBottomRounded) {
        mIsBottomRounded = isBottomRounded;
    }
    
    @Override
    public void draw(Canvas canvas) {
        Path path = getPath();
        float w   = getBounds().width();
        float h   = getBounds().height();
        Paint paint = PaintUtils.obtainPaint();
        paint.setColor(getColor());
        // The shift is undone after the fill because the cached Path is shared with the next draw.
        path.offset(1, 1);
        canvas.save();
        canvas.clipRect(SHADOW_WIDTH + 1, SHADOW_WIDTH + 1, w, h);
        canvas.drawPath(path, paint);
        canvas.restore();
        path.offset(-1, -1);
        PaintUtils.recyclePaint(paint);
    }

    /**
     * Sizes come from the bounds' width and height only. For example, width 200 with SHADOW_WIDTH
     * 6 gives left 6, right 188 and a notch center at x 91; rounding the bottom also takes
     * 2*SHADOW_WIDTH off the bottom.
     */
    private Path getPath() {
        if (mPath == null) {
            float left   = SHADOW_WIDTH;
            float top    = SHADOW_WIDTH;
            float right  = getBounds().width() - 2*SHADOW_WIDTH;
            float bottom = getBounds().height();
            if (mIsBottomRounded) {
                bottom -= 2*SHADOW_WIDTH;
            }
            float holeLeft  = (right - left)/2;
            float holeTop   = top;
            float holeSpace = 2*CORNER_RADIUS;
            // bottom end of the straight sides, above the bottom corners when rounded
            float lineBottom = bottom;
            if (mIsBottomRounded) {
                lineBottom -= holeSpace;
            }
            mPath = new Path();
            mPath.moveTo(left, lineBottom);
            mPath.arcTo(new RectF(left, top, left + holeSpace, top + holeSpace), 180, 90);
            // The notch arc goes from 150 to 30 degrees through the lowest point at 90. It begins
            // and ends on the top edge and dips half of holeSpace below it.
            mPath.arcTo(new RectF(holeLeft - holeSpace, holeTop - 1.5f * holeSpace, holeLeft + holeSpace, holeTop + 0.5f * holeSpace),
                    150, -120);
            mPath.arcTo(new RectF(right - holeSpace, top, right, top + holeSpace), 270, 90);
            mPath.lineTo(right, lineBottom);
            if (mIsBottomRounded) {
                mPath.arcTo(new RectF(right - holeSpace, bottom - holeSpace, right, bottom), 0, 90);
                mPath.arcTo(new RectF(left, bottom - holeSpace, left + holeSpace, bottom), 90, 90);
            }
            mPath.close();
        }
        return mPath;
    }

    /**
     * Fixed red rather than the ShapeDrawable paint's color, so changing that paint does not
     * change what draw fills.
     */
    public int getColor() {
        return Color.RED;
    }

    /**
     * Any bounds change drops the cached outline so it is rebuilt at the new size.
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        mPath = null;
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        mPath = null;
    }

    /**
     * Empty, so alpha and color filters set from outside are ignored.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
