/*
 * Title row whose height comes from the shared horizontal-item dimension resource.
 */
package com.jalralor.snacks.widget;

import com.jalralor.snacks.R;

public class TitleListItem extends ListItem {
    public TitleListItem() {
        super(R.layout.widget_title_list_item);
        setHeightDimen(R.dimen.item_horizontal_height);
    }
}
