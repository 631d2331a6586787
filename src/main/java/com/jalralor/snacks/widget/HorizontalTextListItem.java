/*
 * List row that inflates the horizontal text layout into the base row.
 */
package com.jalralor.snacks.widget;

import com.jalralor.snacks.R;

public class HorizontalTextListItem extends ListItem {
    public HorizontalTextListItem() {
        super(R.layout.widget_horizontal_text_list_item);
    }
}
