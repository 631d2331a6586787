/*
 * Concrete CityItemView that inflates the city row layout once and assigns its icon and name
 * fields from it. Views made in code go through the build factories, which call onFinishInflate
 * themselves, while views inflated from XML reach the same method through the inflater. A
 * per-instance notifier, registered while constructing, passes the inflated view to onViewChanged.
 */
package com.jalralor.snacks.view.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.snacks.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CityItemView_ extends CityItemView implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating a second copy of the row layout if onFinishInflate runs more than
     * once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CityItemView_(Context context) {
        super(context);
        init_();
    }

    public CityItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CityItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static CityItemView build(Context context) {
        CityItemView_ instance = new CityItemView_(context);
        // Inflation is started here directly; an instance made only with new would keep null
        // fields and fail in bindData.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_city, this);
            // Calls onViewChanged, so both fields are assigned before onFinishInflate returns and
            // before any bindData.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this view's notifier only long enough to register this view with it, then puts
        // back whichever notifier was installed before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CityItemView build(Context context, AttributeSet attrs) {
        CityItemView_ instance = new CityItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CityItemView build(Context context, AttributeSet attrs, int defStyle) {
        CityItemView_ instance = new CityItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mName = ((TextView) hasViews.findViewById(R.id.name));
        // Only assigns the fields; CityItemView declares no after-views method, so nothing else
        // runs here.
        mIcon = ((ImageView) hasViews.findViewById(R.id.icon));
    }
}
