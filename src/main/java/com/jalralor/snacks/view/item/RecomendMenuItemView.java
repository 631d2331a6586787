/*
 * Shows one recommended menu entry by loading its image from the entity's address into the image
 * view and putting its banner name in the text, letting the height follow the content.
 */
package com.jalralor.snacks.view.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.skel.adapter.ViewBinder;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.RecommendMenu;
import com.jalralor.utils.ImageLoaderUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_recom_menu)
public class RecomendMenuItemView extends LinearLayout implements ViewBinder<RecommendMenu> {

    @ViewById
    ImageView image;

    @ViewById
    TextView name;

    // Let the height grow as far as the content needs
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so the size is shifted right by two to
        // fit in the bits left; AT_MOST with that size lets the content choose the height.
        int expandSpec= View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public RecomendMenuItemView(Context context) {
        super(context);
    }

    @Override
    public void bindData(RecommendMenu data) {
        ImageLoaderUtils.displayImage(data.image, image);
        name.setText(data.bannerName);
    }
}
