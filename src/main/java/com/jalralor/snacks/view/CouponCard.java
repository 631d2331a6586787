/*
 * A card for the cards UI that shows one coupon. applyTo fills a recycled item_coupon_list view
 * with the inherited title, desc and image values, plus an image loaded from the URL this class
 * keeps.
 */
package com.jalralor.snacks.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fima.cardsui.objects.RecyclableCard;
import com.jalralor.utils.ImageLoaderUtils;
import com.jalralor.skel.res.Res;
import com.jalralor.snacks.R;
import com.jalralor.snacks.utils.ViewUtils;

public class CouponCard extends RecyclableCard {

	String mUrl;

	public CouponCard(String title, String desc, int image, String url) {
		super(title, desc, image);
		this.mUrl = url;
	}

	@Override
	protected int getCardLayoutId() {
		return R.layout.item_coupon_list;
	}

	@Override
	protected void applyTo(View convertView) {

		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.item_coupon_list_ImageView);
		final View bg = convertView.findViewById(R.id.item_coupon_bg);
		final TextView name = (TextView) convertView
				.findViewById(R.id.item_coupon_name);
		TextView endData = (TextView) convertView
				.findViewById(R.id.item_coupon_data);
		// The inherited image value is used as a background resource id. The validity line is the
		// item_coupon_valid string, a line break, then desc, passed through
		// ViewUtils.getTypeFaceString like the name.
		bg.setBackgroundResource(image);
		name.setText(ViewUtils.getTypeFaceString(title));
		endData.setText(ViewUtils.getTypeFaceString(Res
				.getString(R.string.item_coupon_valid) + "\n" + desc));

		ImageLoaderUtils.displayImage(mUrl, imageView);
	}
}
