/*
 * Extends PointsItemView to inflate point_item into the view and assign its three text fields by
 * id. Each constructor registers the instance as a listener on its private notifier.
 * onFinishInflate inflates only on its first call and then notifies, which runs onViewChanged.
 * Code that creates the row directly should use a build method, which calls onFinishInflate
 * itself.
 */
package com.jalralor.snacks.view.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalralor.snacks.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PointsItemView_ extends PointsItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on first inflation so repeated onFinishInflate calls add no second copy of the layout.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PointsItemView_(Context context) {
        super(context);
        init_();
    }

    public PointsItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public PointsItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static PointsItemView build(Context context) {
        PointsItemView_ instance = new PointsItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates point_item with this view as the parent, attaching the children to it.
            inflate(getContext(), R.layout.point_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swap, register, restore: only this instance's notifier gets the listener, and the
        // notifier that was current before is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static PointsItemView build(Context context, AttributeSet attrs) {
        PointsItemView_ instance = new PointsItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static PointsItemView build(Context context, AttributeSet attrs, int defStyle) {
        PointsItemView_ instance = new PointsItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Each lookup needs the id to exist in point_item; a missing id leaves that field null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        pointsTextView = ((TextView) hasViews.findViewById(R.id.pointsTextView));
        createOnTextView = ((TextView) hasViews.findViewById(R.id.createOnTextView));
        titleTextView = ((TextView) hasViews.findViewById(R.id.titleTextView));
    }

}
