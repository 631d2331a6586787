/*
 * List row that inflates the dish layout into the shared base row.
 */
package com.jalralor.snacks.widget;

import com.jalralor.snacks.R;

public class DishListItem extends ListItem {
    public DishListItem() {
        super(R.layout.widget_dish_list_item);
    }
}
