/*
 * Shows one recommended tag: its name, a non-scrolling grid of its dishes and a "more" area.
 * bindData builds a fresh DishGridAdapter each time, fills it with the tag's items and sets it on
 * the grid. Clicking "more" either opens the tag's url or posts a NextPageEvent with its tag id,
 * depending on the tag's type.
 */
package com.jalralor.snacks.view.item;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.libs.view.grid.NoScrollGridView;
import com.jalralor.skel.adapter.ViewBinder;
import com.jalralor.skel.app.App;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.adapter.DishGridAdapter;
import com.jalralor.snacks.adapter.ListItemClickHelper;
import com.jalralor.snacks.entity.RecomendList;
import com.jalralor.snacks.event.NextPageEvent;
import com.jalralor.snacks.fragment.WebFragment_;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_recommend_tag)
public class RecomendTagItemView extends LinearLayout implements ViewBinder<RecomendList> {

    @ViewById
    TextView menuNameTextView;

    @ViewById
    NoScrollGridView gridView;

    @ViewById
    TextView moreTextView;

    @ViewById
    LinearLayout moreLinearLayout;

    DishGridAdapter adapter;

    public RecomendTagItemView(Context context) {
        super(context);
    }

    @Override
    public void bindData(final RecomendList data) {
        menuNameTextView.setText(data.name);
        // A new adapter on every bind drops any click helper set on an earlier one, so
        // OnClickHelper must be called again after each bindData.
        adapter = new DishGridAdapter(App.get());
        // A null item list leaves the grid empty instead of failing.
        if(data.items != null) {
            adapter.addAll(data.items);
        }
        moreLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 opens the url in a web page and type 2 posts the tag id on the event bus;
                // any other type ignores the click.
                if (data.type == 1) {
                    WebFragment_.builder().url(data.url).build().showAsActivity();
                } else if (data.type == 2) {
                    EventBusUtils.post(new NextPageEvent(data.tagId));
                }
            }
        });
        gridView.setAdapter(adapter);
    }

    /**
     * Needs an adapter, so call it after bindData or setAdapter; it returns this for chaining.
     */
    public RecomendTagItemView OnClickHelper(ListItemClickHelper listItemClickHelper) {
        adapter.setListItemClickHelp(listItemClickHelper);
        return this;
    }

    public DishGridAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(DishGridAdapter adapter) {
        this.adapter = adapter;
    }

    public NoScrollGridView getGridView() {
        return gridView;
    }

    public void setGridView(NoScrollGridView gridView) {
        this.gridView = gridView;
    }
}
