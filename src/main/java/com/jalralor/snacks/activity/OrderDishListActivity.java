package com.jalralor.snacks.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.OrderDetailInfo;
import com.jalralor.snacks.fragment.OrderDishListFragment;
import com.jalralor.snacks.fragment.OrderDishListFragment_;
import com.jalralor.snacks.manager.OrderManager;
import com.jalralor.snacks.utils.ExceptionUtils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;

/**
 * Hosts the dish list fragment for one order, or for the order being placed when no order number
 * is passed.
 */
@EActivity(R.layout.act_order_dish_list)
public class OrderDishListActivity extends PinBaseActivity {
    public static final String KEY_ORDER_NO = "order_no";

    @Extra(KEY_ORDER_NO)
    String mOrderNo;

    @Bean
    OrderManager mOrderManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.act_title_place_order_dish_list);
        loadOrder();
    }

    /**
     * The fragment shows a placed order from its detail, and the order being placed (a null
     * detail) from the virtual order, which is priced here from the cart.
     */
    @Background
    void loadOrder() {
        try {
            OrderDetailInfo info = null;
            if (!TextUtils.isEmpty(mOrderNo)) {
                info = mOrderManager.getDetailInfo(mOrderNo);
            } else {
                mOrderManager.createVirtureOrder(null);
            }
            showDishList(info);
        } catch (Exception e) {
            ExceptionUtils.handleException(e);
        }
    }

    @UiThread
    void showDishList(OrderDetailInfo info) {
        OrderDishListFragment fragment = OrderDishListFragment_.builder().info(info).build();
        // Replaces any fragment restored into the container, so recreating the activity still
        // shows a single list.
        getSupportFragmentManager().beginTransaction().replace(R.id.root, fragment).commit();
    }
}
