/*
 * Lays out widget_dish_detail_item as one dish row with name, price and count text, set through
 * chained methods that each return this. name and price skip the update while their view is still
 * unbound. count writes the number followed by a fixed unit suffix, so count(3) shows "3" and then
 * that suffix.
 */
package com.jalralor.snacks.view.widget;

import android.content.Context;
import android.widget.TextView;

import com.jalralor.snacks.R;
import com.jalralor.widget.Widget;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class DishDetailItemWidget extends Widget<DishDetailItemWidget> {
	
	@ViewById(R.id.name) TextView mName;
	@ViewById(R.id.price) TextView mPrice;
	@ViewById(R.id.count) TextView mCount;

	public DishDetailItemWidget(Context context) {
		super(context);
		init(context);
	}

	private void init(Context ctx) {
		content(R.layout.widget_dish_detail_item);
	}

	public DishDetailItemWidget name(CharSequence name) {
		if (mName != null) {
			mName.setText(name);
		}
		return this;
	}
	public DishDetailItemWidget price(CharSequence price) {
		if (mPrice != null) {
			mPrice.setText(price);
		}
		return this;
	}
	public DishDetailItemWidget count(int count) {
		mCount.setText(String.valueOf(count) + "份");
		return this;
	}
}
