/*
 * Supplies ViewPager pages, one per AdInfo, each an image loaded from the ad's image field.
 * instantiateItem inflates a fresh page view, adds it to the pager and returns the view itself as
 * its key. isViewFromObject matches that key by identity, and destroyItem removes it. Clicks on
 * the image are forwarded to an optional IItemInnerClickListenser.
 */
package com.jalralor.snacks.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalralor.utils.ImageLoaderUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.AdInfo;

import java.util.List;

public class CloseAdapter extends PagerAdapter {

	private List<AdInfo> mAdInfos;
	private Context mContext;

	public CloseAdapter(Context context, List<AdInfo> adInfos) {
		mContext = context;
		mAdInfos = adInfos;
	}

	/**
	 * Optional; while it is null, image clicks do nothing.
	 */
	private IItemInnerClickListenser mL;

	public void setOnInnerClickListenser(IItemInnerClickListenser l) {
		mL = l;
	}

	@Override
	public int getCount() {
		return mAdInfos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (View) object;
	}

	@Override
	public View instantiateItem(ViewGroup viewGroup, final int position) {
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = mInflater.inflate(R.layout.item_close, null);
		ImageView itemGuideView = (ImageView) convertView
				.findViewById(R.id.itemCloseImage);
		itemGuideView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mL) {
					// The page position is passed as both the index and the id argument.
					mL.onClick(position, position);
				}
			}
		});
		AdInfo adInfo = mAdInfos.get(position);
		ImageLoaderUtils.displayImage(adInfo.image, itemGuideView);

		((ViewPager) viewGroup).addView(convertView, 0);
		// This view is the object the pager later hands to isViewFromObject and destroyItem.
		return convertView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

}
