/*
 * Lists ShopInfo rows, each with a banner image and loading drawable, an open or closed icon,
 * name, distance, shopping time and district. Child views are cached in a ViewHolder in the row's
 * tag, and FontUtils is applied after binding.
 */
package com.jalralor.snacks.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.utils.ImageLoaderUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.ShopInfo;
import com.jalralor.snacks.utils.PDUtils;
import com.jalralor.skel.utils.FontUtils;

import java.util.List;

public class ShopAdapter extends PinBaseAdapter<ShopInfo> {

	public ShopAdapter(List<ShopInfo> itemList) {
		super(R.layout.item_shop, itemList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A holder is built only for a freshly inflated row; a recycled row reuses the one in its
		// tag.
		if (convertView == null) {

			convertView = mLayoutInflater.inflate(R.layout.item_shop, null);
			holder = new ViewHolder();

			holder.itemShopImageView = (ImageView) convertView
					.findViewById(R.id.itemShopImageView);
			holder.itemShopOpenImage = (ImageView) convertView
					.findViewById(R.id.itemShopOpenImageView);
			holder.itemShopName = (TextView) convertView
					.findViewById(R.id.itemShopName);
			holder.itemShopDistance = (TextView) convertView
					.findViewById(R.id.itemShopDistance);
			holder.itemShopTime = (TextView) convertView
					.findViewById(R.id.itemShopTime);
			holder.itemShopAddress = (TextView) convertView
					.findViewById(R.id.itemShopAddress);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ShopInfo shopInfo = getItem(position);
		// Both branches set an icon, so a recycled row never keeps the previous shop's open state.
		if (shopInfo.isShopping) {
			holder.itemShopOpenImage.setImageResource(R.drawable.ic_restaurant_open);
		} else {
			holder.itemShopOpenImage.setImageResource(R.drawable.ic_restaurant_close);
		}
		ImageLoaderUtils.displayImage(shopInfo.bannerImage,
				holder.itemShopImageView, R.drawable.out_loading_image_list);
		holder.itemShopName.setText(shopInfo.shopName);
		// A fixed label followed by the distance as formatted by PDUtils.m2km.
		holder.itemShopDistance.setText("距离 " + PDUtils.m2km(shopInfo.distance));
		holder.itemShopTime.setText(shopInfo.shoppingTime);
		// The address line shows districtName, not the shop's address field.
		holder.itemShopAddress.setText(shopInfo.districtName);

		FontUtils.applyTo(convertView);
		return convertView;
	}

	public static class ViewHolder {
		ImageView itemShopImageView;
		ImageView itemShopOpenImage;
		TextView itemShopName;
		TextView itemShopDistance;
		TextView itemShopTime;
		TextView itemShopAddress;
	}

}
