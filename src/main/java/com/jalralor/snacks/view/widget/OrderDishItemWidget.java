/*
 * One dish row in an order, built from widget_dish_list_item. Name and price go to text views, and
 * the quantity goes to a CountView. The count value, editability, listeners, increase blocking and
 * red style are passed to the CountView, and background recolours the root layout. Each setter
 * that touches a view does nothing while that view is null and returns this, so calls can be
 * chained in any order. unitPrice is only stored.
 */
package com.jalralor.snacks.view.widget;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalralor.snacks.R;
import com.jalralor.snacks.view.CountView;
import com.jalralor.widget.Widget;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class OrderDishItemWidget extends Widget<OrderDishItemWidget> {
	@ViewById(R.id.rootview) RelativeLayout rootView;
	@ViewById(R.id.name) TextView mName;
	@ViewById(R.id.price) TextView mPrice;
	@ViewById(R.id.count) CountView mCount;
	/**
	 * Public per-unit price, set by unitPrice(float); this class never derives it from the
	 * formatted price text.
	 */
	public float unitPrice;
	public OrderDishItemWidget(Context context) {
		super(context);
		init(context);
	}

	private void init(Context ctx) {
		content(R.layout.widget_dish_list_item);
	}

	public OrderDishItemWidget name(CharSequence name) {
		if (mName != null) {
			mName.setText(name);
		}
		return this;
	}
	public OrderDishItemWidget unitPrice(float price){
		unitPrice = price;
		return this;
	}
	public OrderDishItemWidget price(CharSequence price) {
		if (mPrice != null) {
			mPrice.setText(price);
		}
		return this;
	}
	public OrderDishItemWidget count(int count) {
		if (mCount != null) {
			mCount.setCount(count);
		}
		return this;
	}
	public OrderDishItemWidget countEditable(boolean countEditable) {
		if (mCount != null) {
			mCount.setEditable(countEditable);
		}
		return this;
	}
	/**
	 * Applies the CountView's red style to the count control.
	 */
	public OrderDishItemWidget countStyle(){
		if(mCount != null){
			mCount.redStyle();
		}
		return this;
	}
	public OrderDishItemWidget onCountChange(CountView.CountChangedListener listener) {
		if (mCount != null) {
			mCount.setOnCountChangedListener(listener);
		}
		return this;
	}
	public OrderDishItemWidget onCountClick(CountView.OnCountClick listener) {
		if (mCount != null) {
			mCount.setmOnCountClick(listener);
		}
		return this;
	}
	public OrderDishItemWidget disableIncreasing() {
		if(mCount != null){
			mCount.setIncreaseDisabled();
		}
		return this;
	}
	/**
	 * Takes a color value such as 0xFFFFFFFF, not a resource id. An R.color id passed here would
	 * be used as the raw color bits.
	 */
	public OrderDishItemWidget background(int color){
		if(rootView != null){
			rootView.setBackgroundColor(color);
		}
		return this;
	}
	public OrderDishItemWidget textColor(int color){
		if(rootView != null){
			rootView.setBackgroundColor(color);
		}
		return this;
	}
}
