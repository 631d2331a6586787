/*
 * List row that inflates the submit button layout into the base row.
 */
package com.jalralor.snacks.widget;

import com.jalralor.snacks.R;

public class SubmitButtonListItem extends ListItem {
    public SubmitButtonListItem() {
        super(R.layout.widget_submit_button_list_item);
    }
}
