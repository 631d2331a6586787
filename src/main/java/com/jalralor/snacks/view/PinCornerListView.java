/*
 * A PinListView subclass that adds no behaviour of its own: the one- and two-argument constructors
 * call initStyle, whose body is empty.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jalralor.libs.view.list.PinListView;

public class PinCornerListView extends PinListView{

    public PinCornerListView(Context context) {
        super(context);
        initStyle();
    }

    public PinCornerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle();
    }

    public PinCornerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initStyle() {
    }

}
