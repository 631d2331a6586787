/*
 * Shows one coupon in a list row. setData copies the coupon's name, code, end date, type label and
 * description into the bound text views. In select mode it shows a check box, ticked from
 * CouponManager's stored selection, and it tints the intro area with one of five drawables picked
 * by the coupon's index. bindData reads select mode from the view's tag.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalralor.skel.adapter.ViewBinder;
import com.jalralor.skel.res.Res;
import com.jalralor.skel.utils.ViewUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.CouponInfo;
import com.jalralor.snacks.manager.CouponManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_coupon)
public class CouponView extends FrameLayout implements ViewBinder<CouponInfo> {

	@ViewById(R.id.coupon_intro)
	View mCouponIntroView;
	@ViewById(R.id.validate_through)
	TextView mValidateThrough;
	@ViewById(R.id.intro_content)
	TextView mIntroContent;
	@ViewById(R.id.type)
	TextView mType;
	@ViewById(R.id.name)
	TextView mName;
	@ViewById(R.id.code)
	TextView mCode;
	@Bean
	CouponManager manager;
	@ViewById(R.id.checkBox)
	CheckBox checkBox;
	/**
	 * Five backgrounds cycled by info.index % 5; index 7 gives 7 % 5 = 2, the third drawable,
	 * exchange_3.
	 */
	int[] colors = new int[] { R.drawable.exchange_1, R.drawable.exchange_2, R.drawable.exchange_3, R.drawable.exchange_4, R.drawable.exchange_5 };

	public CouponView(Context context) {
		super(context);
	}

	public CouponView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CouponView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@AfterViews
	void init() {

	}

	public void setData(CouponInfo info, boolean isSelect) {
		mName.setText(info.couponName);
		mCode.setText(info.code);
		mValidateThrough.setText(String.format("有效期至 %s", info.endDate));
		// A couponType of 2 shows the shop name; every other type shows a fixed label.
		mType.setText(info.couponType == 2 ? info.shopName : "夜宵外卖");
		mIntroContent.setText(info.description);
		if (isSelect) {
			checkBox.setVisibility(VISIBLE);
			// The tick is set both ways from the manager's selection for this item, so a recycled
			// row never keeps the previous coupon's state.
			if(manager.isCouponSelected(info.couponItemId)){
				checkBox.setChecked(true);
			}else {
				checkBox.setChecked(false);
			}
		} else {
			checkBox.setVisibility(GONE);
		}
		ViewUtils.setBackground(mCouponIntroView, Res.getDrawable(colors[info.index % 5]));
	}

	@Override
	public void bindData(CouponInfo data) {
		// The tag must hold a Boolean set by whoever builds the row; unboxing a missing tag fails
		// here.
		boolean isSelect=(boolean) getTag();
		setData(data, isSelect);
	}
}
