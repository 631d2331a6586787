/*
 * Shows one shop category as an image and a name, loading the image from the CategoryInfo's
 * address with the out_loading_image drawable passed in, and setting the name text.
 */
package com.jalralor.snacks.view.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.skel.adapter.ViewBinder;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.CategoryInfo;
import com.jalralor.utils.ImageLoaderUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_shop_cate)
public class RestaurantCategoryItemView extends FrameLayout implements ViewBinder<CategoryInfo> {

    /**
     * The field name differs from the view id, so the id comes from the annotation value.
     */
    @ViewById(R.id.image)
    ImageView mImage;

    @ViewById(R.id.name)
    TextView mName;

    public RestaurantCategoryItemView(Context context) {
        super(context);
    }

    public RestaurantCategoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RestaurantCategoryItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bindData(CategoryInfo data) {
        ImageLoaderUtils.displayImage(data.image, mImage, R.drawable.out_loading_image);
        mName.setText(data.cateName);
    }
}
