/*
 * List row that inflates the image layout into the base row.
 */
package com.jalralor.snacks.widget;

import com.jalralor.snacks.R;

public class ImageListItem extends ListItem {
    public ImageListItem() {
        super(R.layout.widget_image_list_item);
    }
}
