/*
 * Coupon card row that paints its background as a CardDrawable in the coupon's color and shows the
 * coupon name and end date. init runs once after the layout's views are bound and sets the row's
 * horizontal and top padding from dimension resources; bindData then fills in a CouponInfo each
 * time the row is used.
 */
package com.jalralor.snacks.view.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalralor.skel.adapter.ViewBinder;
import com.jalralor.skel.utils.ViewUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.drawable.CardDrawable;
import com.jalralor.snacks.entity.CouponInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_coupon)
public class CouponItemView extends RelativeLayout implements ViewBinder<CouponInfo> {

    @ViewById(R.id.root)
    View mRoot;
    @ViewById(R.id.name)
    TextView mName;
    @ViewById(R.id.validate_through)
    TextView mValidateThrough;

    public CouponItemView(Context context) {
        super(context);
    }

    public CouponItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CouponItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @AfterViews
    void init() {
        // Padding is set once per view rather than per bind, so a reused row keeps it.
        ViewUtils.setHorizontalPaddingResId(this, R.dimen.page_padding_horizontal);
        ViewUtils.setTopPaddingResId(this, R.dimen.view_margin_vertical);
    }

    @Override
    public void bindData(CouponInfo data) {
        // A new drawable is made on each bind, so every row gets its own color and a reused row
        // drops the previous coupon's color.
        CardDrawable drawable = new CardDrawable();
        drawable.setColor(data.getColor());
        ViewUtils.setBackground(mRoot, drawable);

        mName.setText(data.couponName);
        // endDate goes into the fixed "valid until" label as stored, without date formatting.
        mValidateThrough.setText(String.format("有效期至 %s", data.endDate));
    }

}
