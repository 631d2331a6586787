/*
 * Subclass of TabView that inflates R.layout.tab_view into itself, binds the name text and the tip
 * image to the parent's fields, and then calls the parent's init. Each constructor registers this
 * instance with its own OnViewChangedNotifier. The first onFinishInflate inflates the layout and
 * fires the notifier, which runs onViewChanged. The build factories call onFinishInflate directly,
 * so a tab created in code is ready to use on return.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.snacks.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TabView_
        extends TabView
        implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout from being inflated twice when onFinishInflate runs from build and then
     * again from the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TabView_(Context context) {
        super(context);
        init_();
    }

    public TabView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TabView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static TabView build(Context context) {
        TabView_ instance = new TabView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.tab_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is current only for the register call; the previous notifier is
        // restored right after.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static TabView build(Context context, AttributeSet attrs) {
        TabView_ instance = new TabView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static TabView build(Context context, AttributeSet attrs, int defStyle) {
        TabView_ instance = new TabView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tabName = ((TextView) hasViews.findViewById(R.id.tabname_textView));
        tipView = ((ImageView) hasViews.findViewById(R.id.tip_imageView));
        // Called only after both fields are assigned, and only once, because the notifier fires
        // only on the first onFinishInflate.
        init();
    }

}
