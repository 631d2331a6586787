/*
 * Lists CouponInfo entries, each row showing the coupon name, its endDate text and an image loaded
 * from couponImage. Rows are recycled through a ViewHolder kept in the view tag, and FontUtils is
 * applied to each row after binding.
 */
package com.jalralor.snacks.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.utils.ImageLoaderUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.CouponInfo;
import com.jalralor.skel.utils.FontUtils;

import java.util.List;

public class CouponListAdapter extends PinBaseAdapter<CouponInfo> {

	public CouponListAdapter(List<CouponInfo> orderInfoList) {
		super(R.layout.item_coupon_list, orderInfoList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Only a fresh row needs its child views looked up; a recycled row already carries them in
		// its tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_coupon_list,
					null);
			holder = new ViewHolder();

			holder.itemCouponListNameTextView = (TextView) convertView
					.findViewById(R.id.item_coupon_name);
			holder.itemCouponListDateTextView = (TextView) convertView
					.findViewById(R.id.item_coupon_data);
			holder.itemCouponListImageView = (ImageView) convertView
					.findViewById(R.id.item_coupon_list_ImageView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CouponInfo couponInfo = getItem(position);

		holder.itemCouponListNameTextView.setText(couponInfo.couponName);
		holder.itemCouponListDateTextView.setText(couponInfo.endDate);
		ImageLoaderUtils.displayImage(couponInfo.couponImage,
				holder.itemCouponListImageView);
		// Runs on every bind, recycled rows included, after the texts are set.
		FontUtils.applyTo(convertView);
		return convertView;
	}

	private static class ViewHolder {

		TextView itemCouponListNameTextView;
		TextView itemCouponListDateTextView;
		ImageView itemCouponListImageView;
	}

}
