/*
 * Lists CategorieInfo entries as rows, each with a category image and name. Row children are
 * cached in a ViewHolder in the view tag. The image is loaded from the category's image field with
 * the out_loading_image drawable passed along, and FontUtils is applied to each bound row.
 */
package com.jalralor.snacks.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.utils.ImageLoaderUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.CategorieInfo;
import com.jalralor.skel.utils.FontUtils;

import java.util.List;

public class ShopCateAdapter extends PinBaseAdapter<CategorieInfo> {

	public ShopCateAdapter(List<CategorieInfo> itemList) {
		super(R.layout.item_shop_cate, itemList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Children are looked up only when a row is inflated; recycled rows take the holder from
		// their tag.
		if (convertView == null) {

			convertView = mLayoutInflater.inflate(R.layout.item_shop_cate, null);
			holder = new ViewHolder();

			holder.itemShopCateName = (TextView) convertView
					.findViewById(R.id.itemShopCateName);
			holder.itemShopCateImage = (ImageView) convertView
					.findViewById(R.id.itemShopCateImage);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CategorieInfo categorieInfo = getItem(position);

		ImageLoaderUtils.displayImage(categorieInfo.image,
				holder.itemShopCateImage, R.drawable.out_loading_image);
		holder.itemShopCateName.setText(categorieInfo.cateName);

		FontUtils.applyTo(convertView);

		return convertView;
	}

	public static class ViewHolder {
		ImageView itemShopCateImage;
		TextView itemShopCateName;
	}

}
