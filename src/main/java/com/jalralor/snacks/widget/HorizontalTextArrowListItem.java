/*
 * List row that inflates the text-and-arrow layout into the base row.
 */
package com.jalralor.snacks.widget;

import com.jalralor.snacks.R;

public class HorizontalTextArrowListItem extends ListItem {
    public HorizontalTextArrowListItem() {
        super(R.layout.widget_horizontal_text_arrow_list_item);
    }
}
