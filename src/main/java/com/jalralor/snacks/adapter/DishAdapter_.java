/*
 * Subclass of DishAdapter that is built only through getInstance_, since its constructor is
 * private. init_ runs after the DishAdapter constructor and fills in PlaceOrderManager and the
 * root context. rebind swaps the context and wires both again.
 */
package com.jalralor.snacks.adapter;

import android.content.Context;

import com.jalralor.snacks.manager.PlaceOrderManager_;

public final class DishAdapter_
        extends DishAdapter {
    private Context context_;

    private DishAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static DishAdapter_ getInstance_(Context context) {
        return new DishAdapter_(context);
    }

    private void init_() {
        mPlaceOrderManager = PlaceOrderManager_.getInstance_(context_);
        mContext = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
