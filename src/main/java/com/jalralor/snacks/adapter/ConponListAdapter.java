/*
 * Coupon list adapter. Before each bind it writes the item's list position into the coupon and
 * tags the row view with the selection-mode flag, so the binder can read both.
 */
package com.jalralor.snacks.adapter;

import android.view.View;

import com.jalralor.skel.adapter.ViewBinder;
import com.jalralor.skel.adapter.ViewBinderAdapter;
import com.jalralor.snacks.entity.CouponInfo;

public class ConponListAdapter extends ViewBinderAdapter<CouponInfo> {

    private boolean isSelect;

    public ConponListAdapter(Class<? extends ViewBinder<CouponInfo>> type, boolean isSelect) {
        super(type);
        this.isSelect = isSelect;
    }

    @Override
    protected void bindView(View itemView, CouponInfo data) {
        // The index is refreshed on every bind, so it follows the coupon's current position in the
        // adapter.
        data.index = getPosition(data);
        itemView.setTag(isSelect);
        super.bindView(itemView, data);
    }
}
