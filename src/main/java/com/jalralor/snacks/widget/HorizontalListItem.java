package com.jalralor.snacks.widget;

import com.jalralor.snacks.R;

public class HorizontalListItem extends ListItem {
    public HorizontalListItem() {
        super(R.layout.widget_horizontal_list_item);
    }
}
