/*
 * List row that shows a city's image and name, filled by bindData from a CityInfo.
 */
package com.jalralor.snacks.view.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.skel.adapter.ViewBinder;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.CityInfo;
import com.jalralor.utils.ImageLoaderUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_city)
public class CityItemView extends LinearLayout implements ViewBinder<CityInfo> {

    @ViewById(R.id.icon)
    ImageView mIcon;
    @ViewById(R.id.name)
    TextView mName;

    public CityItemView(Context context) {
        super(context);
    }

    public CityItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CityItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bindData(CityInfo data) {
        // Both views are set on every bind, so a reused row keeps nothing from the CityInfo it
        // showed before; the fields must already be bound.
        ImageLoaderUtils.displayImage(data.image, mIcon);
        mName.setText(data.cityName);
    }
}
