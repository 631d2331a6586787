/*
 * List row that inflates the delivery fee layout into the base row.
 */
package com.jalralor.snacks.widget;

import com.jalralor.snacks.R;

public class DeliveryFeeListItem extends ListItem {
    public DeliveryFeeListItem() {
        super(R.layout.widget_delivery_fee_list_item);
    }
}
