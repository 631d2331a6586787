package com.jalralor.snacks.activity;

import android.os.Bundle;

import com.jalralor.snacks.R;
import com.jalralor.snacks.fragment.OrderDishListFragment;
import com.jalralor.snacks.fragment.OrderDishListFragment_;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * Hosts the dish list fragment for one order, passing the order number through.
 */
@EActivity(R.layout.act_order_dish_list)
public class OrderDishListActivity extends PinBaseActivity {
    public static final String KEY_ORDER_NO = "order_no";

    @Extra(KEY_ORDER_NO)
    String mOrderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.act_title_place_order_dish_list);
        // mShowingInActivity tells the fragment it runs inside this activity rather than an
        // embedded screen.
        OrderDishListFragment fragment = OrderDishListFragment_.builder().mOrderNo(mOrderNo).mShowingInActivity(true).build();
        // Added on every onCreate, so recreating the activity adds another fragment on top of the
        // restored one.
        getSupportFragmentManager().beginTransaction().add(R.id.root, fragment).commit();
    }
}
