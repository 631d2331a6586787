/*
 * Subclass of PassWordView that inflates R.layout.password_view into itself, binds eight child
 * views (six ImageViews, an EditText and a FrameLayout) to the parent's fields, and then calls the
 * parent's init(). Each constructor registers this instance as the listener of its own
 * OnViewChangedNotifier. onFinishInflate inflates once and fires that notifier, which calls back
 * onViewChanged. The static build methods construct the view and call onFinishInflate themselves,
 * so a view made in code is fully bound when returned. A view inflated from XML gets the same call
 * from the framework instead.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalralor.snacks.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PassWordView_
        extends PassWordView
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so that a second call, for example from build and then
     * again from the framework, does not inflate the layout a second time.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PassWordView_(Context context) {
        super(context);
        init_();
    }

    public PassWordView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public PassWordView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static PassWordView build(Context context) {
        PassWordView_ instance = new PassWordView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.password_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static registration targets whichever notifier is current, so this instance's
        // notifier is swapped in just for the register call and the previous one is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static PassWordView build(Context context, AttributeSet attrs) {
        PassWordView_ instance = new PassWordView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static PassWordView build(Context context, AttributeSet attrs, int defStyle) {
        PassWordView_ instance = new PassWordView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        image5 = ((ImageView) hasViews.findViewById(R.id.image5));
        rootview = ((FrameLayout) hasViews.findViewById(R.id.rootview));
        image3 = ((ImageView) hasViews.findViewById(R.id.image3));
        editpassView = ((EditText) hasViews.findViewById(R.id.editpassView));
        image4 = ((ImageView) hasViews.findViewById(R.id.image4));
        image1 = ((ImageView) hasViews.findViewById(R.id.image1));
        image6 = ((ImageView) hasViews.findViewById(R.id.image6));
        image2 = ((ImageView) hasViews.findViewById(R.id.image2));
        // Runs only after every field above has been assigned, so init() can use any of them.
        init();
    }

}
