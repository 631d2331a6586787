/*
 * List row that inflates the large edit layout into the base row.
 */
package com.jalralor.snacks.widget;

import com.jalralor.snacks.R;

public class LargeEditListItem extends ListItem {
    public LargeEditListItem() {
        super(R.layout.widget_large_edit_list_item);
    }
}
