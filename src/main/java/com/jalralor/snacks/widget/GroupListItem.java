/*
 * Section of the list that holds other rows. Each child's view is added into a child_base
 * container, and the group's side margins go onto each child instead of the group itself. The
 * group starts hidden and becomes visible when the first child is added, or through
 * visibleEvenIfEmpty. Once the title is non-empty, the title bar and header divider show and the
 * children are pushed down by the title height. Both setTitle and addSubListItem trigger this, so
 * either may be called first.
 */
package com.jalralor.snacks.widget;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralor.skel.res.Res;
import com.jalralor.snacks.R;
import com.jalralor.snacks.utils.ViewUtils;

public class GroupListItem extends ListItem {
    /**
     * Margins given to each child as it is added; later setLeftMargin or setRightMargin calls only
     * reach children added after them.
     */
    private int mLeftMargin;
    private int mRightMargin;

    public GroupListItem() {
        super(R.layout.widget_group_list_item);

        mLeftMargin = Res.getDimensionPixelSize(R.dimen.item_left_margin);
        mRightMargin = Res.getDimensionPixelSize(R.dimen.item_right_margin);
    }

    /**
     * The ListItem constructor calls this before GroupListItem's constructor body runs, so the
     * group is hidden from the moment it is inflated.
     */
    @Override
    public View getView() {
        if (mView == null) {
            mView = inflateView();
            mView.setVisibility(View.GONE);
        }
        return mView;
    }

    public View getHeaderDivider() {
        View view = getView();
        return view != null ? view.findViewById(R.id.group_title_divider) : null;
    }

    public ViewGroup getBaseView() {
        View view = getView();
        return view != null ? (ViewGroup) view.findViewById(R.id.child_base) : null;
    }

    /**
     * Writes to group_title rather than the base title view, then refreshes the title bar so a
     * title set after children still shows it.
     */
    @Override
    public ListItem setTitle(CharSequence title) {
        TextView tvTitle = (TextView) findViewById(R.id.group_title);
        if (tvTitle != null) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);

            // show title bar
            showTitleBar();
        }
        return this;
    }

    public CharSequence getTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.group_title);
        return tvTitle != null ? tvTitle.getText() : null;
    }

    /**
     * Overridden so the group's own content area keeps its layout margins; the value is only
     * stored for children.
     */
    @Override
    public void setLeftMargin(int margin) {
        mLeftMargin = margin;
    }

    @Override
    public void setRightMargin(int margin) {
        mRightMargin = margin;
    }

    /**
     * Margins are pushed onto the child even when its view cannot be added, and the child's
     * divider is indented to the group's left margin.
     */
    public void addSubListItem(ListItem listItem) {
        ViewGroup childBase = getBaseView();
        View subView = listItem.getView();

        // set margin for all the child items
        listItem.setLeftMargin(mLeftMargin);
        listItem.setRightMargin(mRightMargin);
        listItem.setDividerLeftMargin(mLeftMargin);

        if (childBase != null && subView != null) {
            childBase.addView(subView);
            getView().setVisibility(View.VISIBLE);

            // show title bar
            showTitleBar();
        }
    }

    /**
     * The group and its title bar stay visible; hideIfEmpty is needed to hide the whole group.
     */
    public void removeAllChildItems() {
        ViewGroup childBase = getBaseView();
        if (childBase != null) {
            childBase.removeAllViews();
        }

        // hide header divider
        View divider = getHeaderDivider();
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
    }

    public boolean hasChildItems() {
        ViewGroup childBase = getBaseView();
        return childBase != null && childBase.getChildCount() > 0;
    }

    public void hideIfEmpty() {
        if (!hasChildItems()) {
            hide();
        }
    }

    /**
     * Keeps the header divider in step with whether any child is present.
     */
    public void refreshDivider() {
        View divider = getHeaderDivider();
        if (divider != null) {
            if (hasChildItems()) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing until the title is non-empty. The top margin of child_base equals the title
     * height, so children start below the bar; repeated calls set the same values.
     */
    private void showTitleBar() {
        if (shouldShowTitleBar()) {
            ViewGroup childBase = getBaseView();
            View titleBar = findViewById(R.id.group_title_bar);
            if (titleBar != null && childBase != null) {
                titleBar.setVisibility(View.VISIBLE);
                ViewUtils.setWidth(getHeaderDivider(), mLeftMargin);
                getHeaderDivider().setVisibility(View.VISIBLE);
                ViewUtils.setTopMargin(childBase, Res.getDimensionPixelSize(R.dimen.item_group_title_height));
            }
        }
    }

    private boolean shouldShowTitleBar() {
        return !TextUtils.isEmpty(getTitle());
    }
}
