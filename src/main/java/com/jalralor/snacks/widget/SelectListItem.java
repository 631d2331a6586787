/*
 * Row that places another item's view beside a toggle button and flips the toggle on each click,
 * telling an optional listener. In single-select mode a selected row ignores every setSelected
 * call until reset clears it, and reset does not tell the listener.
 */
package com.jalralor.snacks.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.jalralor.snacks.R;

public class SelectListItem extends ListItem {

    public static interface OnStateChangeListener {
        void onStateChanged(SelectListItem listItem, boolean isSelected);
    }

    /**
     * Called from setSelected with the requested state, even when the state does not change.
     */
    private OnStateChangeListener mListener = null;
    private boolean mSingleSelect = false;

    /**
     * The row is 10px taller than the child's height. If the child uses WRAP_CONTENT (-2), the
     * row uses WRAP_CONTENT as well.
     */
    public SelectListItem(ListItem childItem) {
        super(R.layout.widget_select_list_item);
        setChildListItem(childItem);
        // For example, a child 96 px tall gives a row of 106 px.
        setHeight(childItem.getHeight() == ViewGroup.LayoutParams.WRAP_CONTENT
                ? ViewGroup.LayoutParams.WRAP_CONTENT : childItem.getHeight() + 10);

        // Clicks go through setSelected, so single-select mode and the listener apply to clicks as
        // well.
        setOnClickListener(new ListItem.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelected(!getSelected());
            }
        });
    }

    /**
     * The child's own divider is hidden because this row has one.
     */
    public SelectListItem setChildListItem(ListItem childItem) {
        ViewGroup container = (ViewGroup) findViewById(R.id.item_container);
        if (container != null) {
            container.addView(childItem.getView());
            childItem.hideDivider();
        }

        return this;
    }

    public SelectListItem setSingleSelectMode() {
        mSingleSelect = true;
        return this;
    }

    public SelectListItem setOnStateChangeListener(OnStateChangeListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Once selected in single-select mode, select and deselect requests both return early,
     * including ones from clicks.
     */
    public SelectListItem setSelected(boolean selected) {
        if (mSingleSelect && getSelected()) {
            return this;
        }

        ToggleButton button = (ToggleButton) findViewById(R.id.toggle_button);
        if (button != null) {
            button.setChecked(selected);

            if (mListener != null) {
                mListener.onStateChanged(this, selected);
            }
        }

        return this;
    }

    public boolean getSelected() {
        ToggleButton button = (ToggleButton) findViewById(R.id.toggle_button);
        return button != null ? button.isChecked() : false;
    }

    /**
     * Clears the toggle directly, bypassing the single-select guard and the listener.
     */
    public void reset() {
        ToggleButton button = (ToggleButton) findViewById(R.id.toggle_button);
        if (button != null) {
            button.setChecked(false);
        }
    }
}
