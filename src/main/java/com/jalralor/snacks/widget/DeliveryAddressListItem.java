/*
 * Delivery address list row, inflated through the given activity's inflater, with its height taken
 * from a dimension resource.
 */
package com.jalralor.snacks.widget;

import android.app.Activity;

import com.jalralor.snacks.R;

public class DeliveryAddressListItem extends ListItem {
    public DeliveryAddressListItem(Activity activity) {
        super(activity, R.layout.widget_custom_delivery_address_list_item);
        setHeightDimen(R.dimen.item_horizontal_height);
    }
}
