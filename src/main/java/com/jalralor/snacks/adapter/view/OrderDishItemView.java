/*
 * Shows one dish in an order as a row with its name, unit price and count. AndroidAnnotations
 * inflates the layout and injects the three text views, so bind works only after that injection
 * has run.
 */
package com.jalralor.snacks.adapter.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.OrderDishItem;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.adapter_item_order_dish)
public class OrderDishItemView extends RelativeLayout {

	@ViewById(R.id.name)
	protected TextView mName;

	@ViewById(R.id.price)
	protected TextView mPrice;

	@ViewById(R.id.count)
	protected TextView mCount;

	public OrderDishItemView(Context context) {
		super(context);
	}

	/**
	 * Writes the price and count with String.valueOf, so a unit price of 12.5f shows as "12.5" and
	 * a count of 3 as "3".
	 */
	public void bind(OrderDishItem order) {
		mName.setText(order.dishName);
		mPrice.setText(String.valueOf(order.unitPrice));
		mCount.setText(String.valueOf(order.count));
	}
}
