/*
 * Shows a list of ShopInfo rows, each with the shop's banner image, name, shoppingTime text and
 * address. Row views are reused through a ViewHolder stored in the view tag. Each call to getView
 * therefore only rebinds the four fields for its position.
 */
package com.jalralor.snacks.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.utils.ImageLoaderUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.ShopInfo;

import java.util.List;

public class CollectAdapter extends PinBaseAdapter<ShopInfo> {

	public CollectAdapter(List<ShopInfo> itemList) {
		super(R.layout.item_collect, itemList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the row is not attached here; the list adds the
			// returned view itself.
			convertView = mLayoutInflater.inflate(R.layout.item_collect, null);
			holder = new ViewHolder();

			holder.itemCollectImageView = (ImageView) convertView
					.findViewById(R.id.itemCollectImageView);
			holder.itemCollectName = (TextView) convertView
					.findViewById(R.id.itemCollectName);
			holder.itemCollectTime = (TextView) convertView
					.findViewById(R.id.itemCollectTime);
			holder.itemCollectAddress = (TextView) convertView
					.findViewById(R.id.itemCollectAddress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ShopInfo shopInfo = getItem(position);
		ImageLoaderUtils.displayImage(shopInfo.bannerImage,
				holder.itemCollectImageView);
		holder.itemCollectName.setText(shopInfo.shopName);
		holder.itemCollectTime.setText(shopInfo.shoppingTime);
		holder.itemCollectAddress.setText(shopInfo.address);

		return convertView;
	}

	/**
	 * Holds the four looked-up child views of one row, so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		ImageView itemCollectImageView;
		TextView itemCollectName;
		TextView itemCollectTime;
		TextView itemCollectAddress;
	}

}
