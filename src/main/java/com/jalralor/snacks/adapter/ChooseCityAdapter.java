/*
 * Feeds a list of cities to an AdapterView, one row per CityInfo showing its name and an image
 * from its image field. Rows are recycled through a ViewHolder kept in the view tag, and FontUtils
 * is applied to every row once it is bound.
 */
package com.jalralor.snacks.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.utils.ImageLoaderUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.CityInfo;
import com.jalralor.skel.utils.FontUtils;

import java.util.List;

public class ChooseCityAdapter extends PinBaseAdapter<CityInfo> {

	public ChooseCityAdapter(List<CityInfo> itemList) {
		super(0, itemList);
	}

	@Override
	public long getItemId(int position) {
		// Uses the city's own id as the row id, so item-click callbacks receive cityId rather than
		// the position.
		return getItem(position).cityId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A row is inflated only when there is none to recycle, and only then are its children
		// looked up and stored in the tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_choose_city,
					null);
			holder = new ViewHolder();

			holder.itemChooseCityImageView = (ImageView) convertView
					.findViewById(R.id.itemChooseCityImageView);
			holder.itemChooseCityTextView = (TextView) convertView
					.findViewById(R.id.itemChooseCityTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CityInfo cityInfo = getItem(position);
		holder.itemChooseCityTextView.setText(cityInfo.cityName);
		ImageLoaderUtils.displayImage(cityInfo.image,
				holder.itemChooseCityImageView);
		FontUtils.applyTo(convertView);

		return convertView;
	}

	private static class ViewHolder {
		TextView itemChooseCityTextView;
		ImageView itemChooseCityImageView;
	}

}
