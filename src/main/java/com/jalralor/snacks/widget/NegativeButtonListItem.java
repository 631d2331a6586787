/*
 * List row that inflates the negative button layout into the base row.
 */
package com.jalralor.snacks.widget;

import com.jalralor.snacks.R;

public class NegativeButtonListItem extends ListItem {
    public NegativeButtonListItem() {
        super(R.layout.widget_negative_button_list_item);
    }
}
