/*
 * List row that shows one menu tag's name, set by bindData from a MenuTag.
 */
package com.jalralor.snacks.view.item;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.skel.adapter.ViewBinder;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.MenuTag;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_menu_tag)
public class MenuTagItemView extends LinearLayout implements ViewBinder<MenuTag> {

    /**
     * No id is given, so the field name is used as the view id.
     */
    @ViewById
    TextView name;

    public MenuTagItemView(Context context) {
        super(context);
    }

    @Override
    public void bindData(MenuTag data) {
        // The name view must already be bound when a tag is bound, or this throws.
        name.setText(data.tagName);
    }
}
