/*
 * Builds binder views by reflection through a replaceable process-wide default factory. createView
 * calls the class's one-argument Context constructor and applies FontUtils to the result. If
 * construction or the cast to View throws, it logs the error and returns null.
 */
package com.jalralor.skel.adapter;

import android.content.Context;
import android.view.View;

import com.jalralor.skel.utils.FontUtils;
import com.jalralor.utils.Logger;

public class ViewBinderFactory {

	private static ViewBinderFactory sDefaultFactory = new ViewBinderFactory();

	public static ViewBinderFactory get() {
		return sDefaultFactory;
	}

	public static void setDefault(ViewBinderFactory factory) {
		sDefaultFactory = factory;
	}

	public View createView(Context ctx, Class<? extends ViewBinder> cls) {
		View view;
		try {
			view = (View) cls.getConstructor(Context.class).newInstance(ctx);
			FontUtils.applyTo(view);
		} catch (Exception e) {
			Logger.e("APPSKEL", e);
			view = null;
		}
		return view;
	}

}
