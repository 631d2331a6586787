/*
 * List row that inflates the empty-list layout into the base row.
 */
package com.jalralor.snacks.widget;

import com.jalralor.snacks.R;

public class EmptyViewListItem extends ListItem {
    public EmptyViewListItem() {
        super(R.layout.widget_empty_list_item);
    }
}
