/*
 * Keeps the order cart shown in a side menu: one OrderDishItem per dish, holding a count, name and
 * unit price. addDish and deleteDish change a dish's count by one. The first add reads the dish
 * from DishManager to build its row, and a count that reaches zero drops the row. mOrderDishList
 * holds dish ids in the same order as the adapter's items, and getPositionById uses it to find a
 * dish's row. Row buttons report clicks to a ListItemClickHelper with the DishInfo and the id of
 * the pressed button.
 */
package com.jalralor.snacks.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalralor.utils.Logger;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.OrderDishItem;
import com.jalralor.snacks.entity.DishInfo;
import com.jalralor.snacks.manager.DishManager;
import com.jalralor.snacks.manager.PlaceOrderManager;
import com.jalralor.skel.utils.FontUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class RightSideMenuAdapter extends PinBaseAdapter<OrderDishItem> {

	/**
	 * Runs parallel to the item list: index i holds the dishId of item i, so every add or remove
	 * must touch both.
	 */
	List<Long> mOrderDishList = new ArrayList<Long>();
	List<Long> mOrderDishIds = new ArrayList<Long>();
	private ListItemClickHelper mCallBack;

	/**
	 * Set, with the other annotated fields, when the adapter is obtained through
	 * RightSideMenuAdapter_.getInstance_; calling the plain constructor leaves it null.
	 */
	@Bean
	DishManager mDishManager;

	@RootContext
	Context mContext;

	@Bean
	PlaceOrderManager mPlaceOrderManager;

	public RightSideMenuAdapter() {
		super(0);
	}

	public void addDish(long dishId) {
		changeDishCount(dishId, 1);
	}

	public void deleteDish(long dishId) {
		changeDishCount(dishId, -1);
	}

	/**
	 * Linear scan that returns the row index of the dish, or -1 when it is not in the cart.
	 */
	private int getPositionById(long dishId) {
		int position = -1;
		for (int i = 0; i < mOrderDishList.size(); i++) {
			if (dishId == mOrderDishList.get(i)) {
				position = i;
				break;
			}
		}

		return position;
	}

	/**
	 * Worked case on an empty cart. addDish(5) finds no row, so count becomes 1, dish 5 is read
	 * and appended. A second addDish(5) finds index 0 and sets count 2. Two deleteDish(5) calls
	 * bring it to 1 and then 0, which removes the item and the id at index 0. A SQLException is
	 * only logged, and the list is refreshed either way.
	 */
	private void changeDishCount(long dishId, int delta) {
		try {
			int position = getPositionById(dishId);
			int count = 0;
			if (position > -1) {
				count = getItem(position).count;
			}
			count += delta;
			if (count == 0) {
				remove(getItem(position));
				mOrderDishList.remove(position);
			} else if (position > -1) {
				getItem(position).count = count;
			} else {
				DishInfo dishInfo = mDishManager.getByDishId(dishId);
				mOrderDishList.add(dishId);
				add(new OrderDishItem(dishId, count, dishInfo.dishName,
						dishInfo.price));
			}

		} catch (SQLException e) {
			Logger.e(e);
		}

		notifyDataSetChanged();
	}

	/**
	 * ListItemClickHelper hands on the dish itself; a dish in the cart was read from the dish
	 * table when it was added, so it is found there again.
	 */
	private DishInfo getDish(long dishId) {
		try {
			return mDishManager.getByDishId(dishId);
		} catch (SQLException e) {
			Logger.e(e);
			return null;
		}
	}

	public void setListItemClickHelp(ListItemClickHelper callBack) {
		this.mCallBack = callBack;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			convertView = mLayoutInflater.inflate(
					R.layout.item_right_side_menu, null);
			holder = new ViewHolder();

			holder.itemRightSideMenuNameTextView = (TextView) convertView
					.findViewById(R.id.item_right_side_menu_name_TextView);
			holder.itemRightSideMenuPriceTextView = (TextView) convertView
					.findViewById(R.id.item_right_side_menu_price_TextView);

			holder.itemRightSideMenuAddButton = (Button) convertView
					.findViewById(R.id.item_right_side_menu_add_Button);
			holder.itemRightSideMenuCountTextView = (TextView) convertView
					.findViewById(R.id.item_right_side_menu_count_TextView);
			holder.itemRightSideMenuMinusButton = (Button) convertView
					.findViewById(R.id.item_right_side_menu_minus_Button);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final OrderDishItem orderDishItem = getItem(position);
		final ViewHolder clickHolder = holder;
		// Listeners are reattached on every bind because rows are recycled, each capturing this
		// call's position and item. The dish passed on is null if the lookup failed, and the
		// button id tells the callback add from minus.
		holder.itemRightSideMenuAddButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mCallBack != null) {
					mCallBack.onClick(position, getDish(orderDishItem.dishId),
							clickHolder.itemRightSideMenuAddButton.getId());
				}
			}
		});

		holder.itemRightSideMenuMinusButton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (mCallBack != null) {
							mCallBack.onClick(position, getDish(orderDishItem.dishId),
									clickHolder.itemRightSideMenuMinusButton.getId());
						}

					}
				});

		holder.itemRightSideMenuNameTextView.setText(String.valueOf(orderDishItem.dishName));
		holder.itemRightSideMenuPriceTextView.setText(String.valueOf(orderDishItem.unitPrice));
		holder.itemRightSideMenuCountTextView.setText(orderDishItem.count + "");
		FontUtils.applyTo(convertView);
		return convertView;
	}

	private static class ViewHolder {
		TextView itemRightSideMenuNameTextView;
		TextView itemRightSideMenuPriceTextView;
		Button itemRightSideMenuAddButton;
		TextView itemRightSideMenuCountTextView;
		Button itemRightSideMenuMinusButton;
	}

}
