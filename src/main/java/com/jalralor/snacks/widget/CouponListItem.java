/*
 * Coupon list row whose height comes from a dimension resource.
 */
package com.jalralor.snacks.widget;

import com.jalralor.snacks.R;

public class CouponListItem extends ListItem {
    public CouponListItem() {
        super(R.layout.widget_coupon_list_item);
        setHeightDimen(R.dimen.item_coupon_height);
    }
}
