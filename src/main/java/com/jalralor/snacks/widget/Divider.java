/*
 * Divider row whose height is taken from a dimension resource.
 */
package com.jalralor.snacks.widget;

import com.jalralor.snacks.R;

public class Divider extends ListItem {
    public Divider() {
        super(R.layout.widget_divider);
        setHeightDimen(R.dimen.item_divider_height);
    }
}
