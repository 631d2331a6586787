/*
 * List row that inflates the simple message layout into the base row.
 */
package com.jalralor.snacks.widget;

import com.jalralor.snacks.R;

public class SimpleMessageListItem extends ListItem {
    public SimpleMessageListItem() {
        super(R.layout.widget_simple_message_list_item);
    }
}
