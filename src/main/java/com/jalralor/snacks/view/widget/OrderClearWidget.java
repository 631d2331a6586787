/*
 * Shows a clear-order control from widget_order_clear. Tapping it opens a confirmation dialog, and
 * only the OK button empties the pending order through PlaceOrderManager.clear. Cancel has a null
 * listener, so it just closes the dialog and leaves the order as it was.
 */
package com.jalralor.snacks.view.widget;

import android.content.Context;
import android.content.DialogInterface;

import com.jalralor.skel.app.AlertDialogFragment;
import com.jalralor.snacks.R;
import com.jalralor.snacks.manager.PlaceOrderManager;
import com.jalralor.widget.Widget;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup
public class OrderClearWidget extends Widget<OrderClearWidget> {

	@Bean
        PlaceOrderManager mPlaceOrderManager;

	public OrderClearWidget(Context context) {
		super(context);
		init(context);
	}

	private void init(Context ctx) {
		content(R.layout.widget_order_clear);
	}

	@Click(R.id.clearOrder)
	void onClearButtonClicked() {
		// A new dialog is built on each click, so every tap shows its own confirmation.
		new AlertDialogFragment.Builder()
		.setMessage(R.string.dialog_message_confirm_clear_order_dish_list)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mPlaceOrderManager.clear();
			}
		})
		.setNegativeButton(android.R.string.cancel, null)
		.create()
		.show();
	}
}
