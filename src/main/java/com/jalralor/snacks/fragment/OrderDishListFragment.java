/*
 * Shows the dish list of one order by handing the OrderDetailInfo fragment argument to
 * OrderDishListView once the layout views are bound.
 */
package com.jalralor.snacks.fragment;

import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.OrderDetailInfo;
import com.jalralor.snacks.view.OrderDishListView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * Description: 订单详情点餐单
 */
@EFragment(R.layout.frag_order_dish_list)
public class OrderDishListFragment extends PinBaseFragment {

    @ViewById(R.id.order_dish_list)
    OrderDishListView mOrderDishListView;

    @FragmentArg
    OrderDetailInfo info;

    @AfterViews
    void init(){
        setTitle("查看点餐单");
        // info is injected from the fragment arguments before the views are bound, so the view can
        // render it right away.
        mOrderDishListView.showOrder(info);
    }
}
