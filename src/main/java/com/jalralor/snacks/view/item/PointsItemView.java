/*
 * Shows one points log entry by copying its points, title and creation time from a PointsLogInfo
 * into three text views.
 */
package com.jalralor.snacks.view.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalralor.skel.adapter.ViewBinder;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.PointsLogInfo;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.point_item)
public class PointsItemView extends RelativeLayout implements ViewBinder<PointsLogInfo> {

    @ViewById
    TextView pointsTextView;

    @ViewById
    TextView createOnTextView;

    @ViewById
    TextView titleTextView;

    public PointsItemView(Context context) {
        super(context);
    }

    public PointsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PointsItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The fields stay null until the layout is inflated, so bind only rows built through
     * PointsItemView_.
     */
    @Override
    public void bindData(PointsLogInfo data) {
        pointsTextView.setText(data.points);
        titleTextView.setText(data.title);
        // A fixed label is joined to createOn by string concatenation, so a null createOn shows as
        // the word "null" after the label.
        createOnTextView.setText("下单时间 " + data.createOn);
    }
}
