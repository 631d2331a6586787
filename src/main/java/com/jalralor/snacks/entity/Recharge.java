/*
 * Describes a recharge product and gives it a display colour and a rounded-rectangle background
 * chosen from its position in a list.
 */
package com.jalralor.snacks.entity;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;

import com.jalralor.skel.utils.Dimen;

import java.io.Serializable;

public class Recharge implements Serializable {
	public int productId;
	public String productName;
	public String productDesc;
	public double productPrice;
	public double addOnValue;
	public int position;

	/**
	 * Five colours, reused in a cycle as position grows.
	 */
	private static final int[] sColors = { Color.parseColor("#397FD0"),
			Color.parseColor("#17CCA6"), Color.parseColor("#FD4545"),
			Color.parseColor("#FA794A"), Color.parseColor("#F9AC38") };

	/**
	 * Corner radius as returned by Dimen.dp2pixel(5.0f), computed again for each instance.
	 */
	private int RADUS = Dimen.dp2pixel(5.0f);

	/**
	 * Wraps position into the palette: position 7 gives 7 % 5 = 2, the third colour.
	 */
	public int getColor() {
		return Recharge.sColors[position % sColors.length];
	}

	/**
	 * Builds a new drawable on each call; the eight values are the x and y radii of the four
	 * corners, and the null inset and inner radii give a filled shape.
	 */
	public ShapeDrawable getShapeDrawable() {
		float[] outerRadii = new float[] { RADUS, RADUS, RADUS, RADUS, RADUS,
				RADUS, RADUS, RADUS };
		RectShape r = new RoundRectShape(outerRadii, null, null);
		ShapeDrawable drawable = new ShapeDrawable(r);
		drawable.getPaint().setColor(getColor());
		return drawable;
	}

}
