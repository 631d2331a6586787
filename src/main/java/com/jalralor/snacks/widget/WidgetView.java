/*
 * A vertical list container that stacks the views of ListItem objects, appending them or placing
 * them before an anchor item, and gives top-level items the stored left and right margins. Items
 * are located either by the plain view tag or by the ListItem stored under the R.id.list_item key,
 * and removal detaches the found view from whatever parent holds it. validate walks the whole view
 * tree and reports whether every CheckEditView passes.
 */
package com.jalralor.snacks.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.jalralor.skel.res.Res;
import com.jalralor.snacks.R;
import com.jalralor.skel.utils.FontUtils;
import com.jalralor.snacks.view.CheckEditView;

public class WidgetView extends LinearLayout {

    private int mLeftMargin = Res.getDimensionPixelSize(R.dimen.item_left_margin);
    private int mRightMargin = Res.getDimensionPixelSize(R.dimen.item_right_margin);
    private int mDividerLeftMargin = 0;
    /**
     * Takes the value mLeftMargin has at construction, so this field relies on being declared
     * after it; a later setLeftMargin call does not change it.
     */
    private int mSubDividerLeftMargin = mLeftMargin;

    public WidgetView(Context context) {
        super(context);

        init();
    }

    public WidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * The margin setters only affect items added after the call, because margins are applied once
     * inside addItemBefore.
     */
    public void setLeftMargin(int margin) {
        mLeftMargin = margin;
    }

    public void setRightMargin(int margin) {
        mRightMargin = margin;
    }

    public void setDividerLeftMargin(int margin) {
        mDividerLeftMargin = margin;
    }
    public void setSubDividerLeftMargin(int margin) {
        mSubDividerLeftMargin = margin;
    }

    public ListItem addItem(ListItem item) {
        return addItemBefore(null, item);
    }

    public View addSubView(View view) {
        return addSubViewToView(this, null, view);
    }

    /**
     * A null anchor appends the item at the end.
     */
    public ListItem addItemBefore(ListItem anchor, ListItem item) {
        ListItem listItem = addItemToView(this, anchor, item);
        listItem.setLeftMargin(mLeftMargin);
        listItem.setRightMargin(mRightMargin);

        if ( getChildCount() == 0 ) {
            listItem.hideDivider();
        }
        return listItem;
    }

    /**
     * Nested items go through GroupListItem.addSubListItem and do not receive this view's margins
     * here; any parent that is not a GroupListItem throws IllegalArgumentException.
     */
    public ListItem addItemTo(ListItem parent, ListItem item) {
        if ( !( parent instanceof GroupListItem ) ) throw new IllegalArgumentException("parent must be GroupListItem");
        GroupListItem base = (GroupListItem) parent;
        base.addSubListItem(item);
        return item;
    }

    protected void clearAllItems() {
        removeAllViews();
    }

    public boolean hasViewWithTag(Object tag) {
        View v = findViewWithTag(tag);
        return v != null;
    }

    /**
     * The match may sit deep in a nested group, so it is removed from its own parent rather than
     * from this view.
     */
    public void deleteViewWithTag(Object tag) {
        View v = findViewWithTag(tag);
        if ( v != null ) {
            ViewParent parent = v.getParent();
            if ( parent instanceof ViewGroup ) {
                ( (ViewGroup) parent ).removeView(v);
            }
        }
    }

    /**
     * Searches by the plain view tag, then returns the ListItem stored on that view under
     * R.id.list_item, or null if either lookup fails.
     */
    public ListItem findByTag(Object tag) {
        View v = findViewWithTag(tag);
        if ( v != null ) {
            Object listItem = v.getTag(R.id.list_item);
            if ( listItem != null && listItem instanceof ListItem ) return (ListItem) listItem;
        }
        return null;
    }

    public void removeItem(ListItem listItem) {
        View view = findViewForListItem(listItem);
        if ( view != null ) {
            ViewParent parent = view.getParent();
            if ( parent instanceof ViewGroup ) {
                ( (ViewGroup) parent ).removeView(view);
            }
        }
    }

    public boolean validate() {
        return rValidate(this);
    }

    /**
     * Depth-first walk that stops at the first CheckEditView whose validate returns false.
     * Children of a CheckEditView are not visited, and an exception caught at any level makes that
     * subtree count as valid.
     */
    @SuppressWarnings("ConstantConditions")
    private boolean rValidate(View v) {
        boolean ret = true;
        try {
            if ( v instanceof CheckEditView ) {
                ret = ( ( CheckEditView ) v ).validate();
            } else if ( v instanceof ViewGroup ) {
                for ( int i = 0; i < ( ( ViewGroup ) v ).getChildCount(); i++ ) {
                    View cv = ( ( ViewGroup ) v ).getChildAt(i);
                    ret = rValidate(cv);
                    if ( ! ret ) return false;
                }
            }
        } catch (Exception ignore) {
        }
        return ret;
    }

    private ListItem addItemToView(ViewGroup view, ListItem item) {
        return addItemToView(view, null, item);
    }

    private ListItem addItemToView(ViewGroup view, ListItem insertBefore, ListItem item) {
        View subView = item.getView();
        addSubViewToView(view, insertBefore, subView);
        return item;
    }

    /**
     * With an anchor, the loop stops at the anchor's view index, so for children A, B, C and
     * anchor B the new view goes to index 1. If the anchor's view is not a direct child, position
     * ends at getChildCount() and the view is appended. The container is then made visible.
     */
    private View addSubViewToView(ViewGroup view, ListItem insertBefore, View subView) {
        FontUtils.applyTo(subView);
        if (insertBefore != null) {
            int position = 0;
            View insertBeforeView = insertBefore.getView();
            for ( ; position < view.getChildCount(); position++ ) {
                View v = view.getChildAt(position);
                if ( v == insertBeforeView ) break;
            }
            view.addView(subView, position);
        } else {
            view.addView(subView);
        }
        view.setVisibility(View.VISIBLE);
        return subView;
    }

    private View findViewForListItem(ListItem listItem) {
        final View view = rFindViewWithTag(this, R.id.list_item, listItem);
        return view;
    }

    /**
     * Pre-order search that returns the first view whose tag under key equals tagObj. A null
     * tagObj never matches, so the whole tree is walked and null is returned.
     */
    @SuppressWarnings("ConstantConditions")
    private View rFindViewWithTag(View v, int key, Object tagObj) {
        View ret = null;
        if ( tagObj == null || !( tagObj.equals(v.getTag(key)) ) ) {
            if ( v instanceof ViewGroup ) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View cv = ((ViewGroup) v).getChildAt(i);
                    ret = rFindViewWithTag(cv, key, tagObj);
                    if (ret != null) break;
                }
            }
        } else {
            ret = v;
        }
        return ret;
    }
}
