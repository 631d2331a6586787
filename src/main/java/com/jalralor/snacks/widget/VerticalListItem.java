/*
 * List row that inflates the vertical layout into the base row.
 */
package com.jalralor.snacks.widget;

import com.jalralor.snacks.R;

public class VerticalListItem extends ListItem {
    public VerticalListItem() {
        super(R.layout.widget_vertical_list_item);
    }
}
