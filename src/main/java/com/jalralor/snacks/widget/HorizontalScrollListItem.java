/*
 * Row 70 dp tall whose inner base holds one content view supplied by the caller, with taps on that
 * base routed through the row's handler.
 */
package com.jalralor.snacks.widget;

import android.view.View;
import android.widget.LinearLayout;

import com.jalralor.snacks.R;

public class HorizontalScrollListItem extends ListItem {

    public HorizontalScrollListItem() {
        super(R.layout.widget_horizontal_scroll_list_item);

        // At density 2.0 this becomes 140 px through dp2pixel.
        setHeightDip(70);
    }

    public HorizontalScrollListItem setContentView(View contentView) {
        LinearLayout base = (LinearLayout) findViewById(R.id.layout_list_item_base);
        if (base != null) {
            base.removeAllViews();
            base.addView(contentView);
        }
        return this;
    }

    /**
     * Also attaches the shared handler to the inner base, so taps there follow the same path as
     * taps on the row.
     */
    @Override
    public ListItem setOnClickListener(ListItem.OnClickListener listener) {
        super.setOnClickListener(listener);
        View base = findViewById(R.id.layout_list_item_base);
        if (base != null) {
            base.setOnClickListener(mViewOnClickListener);
        }
        return this;
    }
}
