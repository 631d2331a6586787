/*
 * Pager adapter that inflates one image page per AdInfo. Each page loads the ad image and opens
 * the ad's link in a web page when tapped.
 */
package com.jalralor.snacks.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.AdInfo;
import com.jalralor.snacks.fragment.WebFragment_;
import com.jalralor.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class AdAdapter extends PagerAdapter {
    private final Context mContext;
    private final List<AdInfo> mAdInfoList;

    public AdAdapter(Context context,List<AdInfo> adInfoList) {
        mContext=context;
        // Copying the list means later changes to the caller's list cannot change getCount under
        // the pager.
        mAdInfoList=new ArrayList<>(adInfoList);
    }

    @Override
    public int getCount() {
        return mAdInfoList.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return arg0 == (View) arg1;
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);//提取出LayoutInflater对象
        final View convertView = inflater.inflate(R.layout.item_ad,null);//填充item布局
        ImageView itemGuideView = (ImageView) convertView.findViewById(R.id.itemCloseImage);//获取到图片的id，并赋值
        itemGuideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The captured position looks up the entry at click time; with the copied list
                // this is the same ad whose image was loaded below.
                final AdInfo adInfo=mAdInfoList.get(position);
                WebFragment_.builder().url(adInfo.linkUrl).build().showAsActivity();
            }
        });
        final AdInfo adInfo=mAdInfoList.get(position);
        ImageLoaderUtils.displayImage(adInfo.image,itemGuideView);
        // destroyItem removes this same view object, which is the key returned here.
        container.addView(convertView, 0);//添加到container中
        return convertView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
