/*
 * Draws a card in the drawable's color. The card has rounded top corners, a round notch cut into
 * the top edge, and either rounded bottom corners or a square bottom that darkens toward its edge.
 * The outline is built from the bounds size on first draw, cached, and dropped whenever the bounds
 * change. When the shadow is enabled, a pale, blurred copy of the card is drawn first; the card
 * fill then goes on top, shifted one pixel.
 */
package com.jalralor.snacks.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;

import com.jalralor.skel.res.Res;
import com.jalralor.skel.utils.Dimen;
import com.jalralor.snacks.R;
import com.jalralor.utils.PaintUtils;

public class CardDrawable extends ColorDrawable {
	
    /**
     * Margin kept for the shadow on the top and left; the right side keeps twice this.
     */
    private static final int SHADOW_WIDTH  = Dimen.dp2pixel(3);
    private static final int CORNER_RADIUS = Res.getDimensionPixelSize(R.dimen.coupon_corner_radius);

	private boolean mIsBottomRounded = false;
	private boolean mIsShadowEnabled = false;
	private Path    mPath            = null;
	
	/**
	 * Only read when the path is built, and setting it does not drop the cached path, so it takes
	 * effect on the first draw or after the next setBounds.
	 */
	public void setIsBottomRounded(boolean isBottomRounded) {
        mIsBottomRounded = isBottomRounded;
    }
	
	public void setShadowEnabled(boolean shadowEnabled) {
        mIsShadowEnabled = shadowEnabled;
    }
	
	@Override
	public void draw(Canvas canvas) {
		Path path = getPath();
		float w   = getBounds().width();
		float h   = getBounds().height();
		Paint paint = PaintUtils.obtainPaint();
		paint.setColor(getColor());
		// The lighting filter maps each channel c to c*100/255+155, so 0 becomes 155 and 255 stays
		// 255. This pale pass carries a black shadow blurred over SHADOW_WIDTH.
		if (mIsShadowEnabled) {
		    paint.setColorFilter(
		            new LightingColorFilter(Color.argb(0xFF, 100, 100, 100), Color.argb(0xFF, 155, 155, 155)));
	        paint.setShadowLayer(SHADOW_WIDTH, 0, 0, Color.BLACK);
	        canvas.drawPath(path, paint);
	        // Cleared before the main pass so the fill keeps its true color and casts no second
	        // shadow.
	        paint.setColorFilter(null);
	        paint.clearShadowLayer();
		}
        // The same cached Path is reused by the next draw, so the one-pixel shift must be undone
        // after the fill.
        path.offset(1, 1);
		canvas.save();
        // Keeps the fill and the bottom gradient out of the top and left shadow margins.
        canvas.clipRect(SHADOW_WIDTH + 1, SHADOW_WIDTH + 1, w, h);
        canvas.drawPath(path, paint);
        // With a square bottom, the last 10 pixels fade toward black. The gradient runs from the
        // card color at h-10 to black at h+30, so at the bottom edge it is only 10/40, a quarter
        // of the way to black.
        if (!mIsBottomRounded) {
            paint.setShader(
                    new LinearGradient(0, h + 30, 0, h - 10, Color.BLACK, getColor(), Shader.TileMode.CLAMP));
            canvas.drawRect(SHADOW_WIDTH + 1, h - 10, w - 2*SHADOW_WIDTH + 1, h, paint);
        }
        canvas.restore();
        path.offset(-1, -1);
        PaintUtils.recyclePaint(paint);
	}

	/**
	 * Coordinates depend only on the bounds' width and height, not on their left and top.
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
			// With SHADOW_WIDTH 6 and a width of 200: left is 6, right is 200-12 = 188, and
			// holeLeft is (188-6)/2 = 91.
			float holeLeft  = (right - left)/2;
			float holeTop   = top;
			// The corner ovals are holeSpace wide, giving radius CORNER_RADIUS. The notch oval is
			// twice as wide, so the notch has radius holeSpace.
			float holeSpace = 2*CORNER_RADIUS;
			// bottom end of the straight sides, above the bottom corners when rounded
			float lineBottom = bottom;
			if (mIsBottomRounded) {
			    lineBottom -= holeSpace;
			}
			mPath = new Path();
			mPath.moveTo(left, lineBottom);
			mPath.arcTo(new RectF(left, top, left + holeSpace, top + holeSpace), 180, 90);
			// Sweeps -120 degrees, from 150 through 90 (the lowest point) to 30. The notch starts
			// and ends on the top edge and dips half of holeSpace below it; arcTo joins it to the
			// corner arc with a straight line.
			mPath.arcTo(new RectF(holeLeft - holeSpace, holeTop - 1.5f * holeSpace, holeLeft + holeSpace, holeTop + 0.5f * holeSpace),
					150, -120);
			mPath.arcTo(new RectF(right - holeSpace, top, right, top + holeSpace), 270, 90);
			mPath.lineTo(right, lineBottom);
			// Without rounding, close() draws the straight bottom edge from the right side back to
			// the start point.
			if (mIsBottomRounded) {
			    mPath.arcTo(new RectF(right - holeSpace, bottom - holeSpace, right, bottom), 0, 90);
                mPath.arcTo(new RectF(left, bottom - holeSpace, left + holeSpace, bottom), 90, 90);
			}
			mPath.close();
		}
		return mPath;
	}
	
	/**
	 * Any bounds change drops the cached path so the next draw rebuilds it for the new size.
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
	 * Empty, so alpha and outside color filters have no effect on drawing.
	 */
	@Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    /**
     * Translucent because the corners, notch and margins leave transparent pixels.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
