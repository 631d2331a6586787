/*
 * One dish row in an order list, built from widget_dish_list_item_w, with name and price text and
 * a CountView for the quantity. Every setter returns this so calls chain, and each setter that
 * touches a view does nothing while that view is null. The count value, editability, change and
 * click listeners, increase blocking and blue style are all passed straight to the CountView.
 * unitPrice is only stored.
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
public class ListOrderDishItemWidget extends Widget<ListOrderDishItemWidget> {
	@ViewById(R.id.rootview) RelativeLayout rootView;
	@ViewById(R.id.name) TextView mName;
	@ViewById(R.id.price) TextView mPrice;
	@ViewById(R.id.count) CountView mCount;
	
	/**
	 * Public per-unit price, set through unitPrice(float) and kept apart from the formatted price
	 * text. Nothing in this class reads it.
	 */
	public float unitPrice;
	public ListOrderDishItemWidget(Context context) {
		super(context);
		init();
	}

	private void init() {
        content(R.layout.widget_dish_list_item_w);
	}

	public ListOrderDishItemWidget name(CharSequence name) {
		if (mName != null) {
			mName.setText(name);
		}
		return this;
	}
	public ListOrderDishItemWidget price(CharSequence price) {
		if (mPrice != null) {
			mPrice.setText(price);
		}
		return this;
	}
	/**
	 * The null check means a count set before the views are bound is dropped silently, not kept
	 * for later.
	 */
	public ListOrderDishItemWidget count(int count) {
		if (mCount != null) {
			mCount.setCount(count);
		}
		return this;
	}
	public ListOrderDishItemWidget countEditable(boolean countEditable) {
		if (mCount != null) {
			mCount.setEditable(countEditable);
		}
		return this;
	}
	public ListOrderDishItemWidget onCountChange(CountView.CountChangedListener listener) {
		if (mCount != null) {
			mCount.setOnCountChangedListener(listener);
		}
		return this;
	}
	public ListOrderDishItemWidget onCountClick(CountView.OnCountClick listener) {
		if (mCount != null) {
			mCount.setmOnCountClick(listener);
		}
		return this;
	}
	/**
	 * Disables the CountView's increase control; no method in this class turns it back on.
	 */
	public ListOrderDishItemWidget disableIncreasing() {
		if(mCount != null){
			mCount.setIncreaseDisabled();
		}
		return this;
	}
	public ListOrderDishItemWidget buleStyle(){
		if(mCount != null){
			mCount.blueStyle();
		}
		return this;
	}
	
	public ListOrderDishItemWidget unitPrice(float price){
		unitPrice = price;
		return this;
	}
}
