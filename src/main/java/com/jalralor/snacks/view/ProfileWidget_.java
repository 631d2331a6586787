/*
 * Subclass of ProfileWidget that supplies its UserManager and triggers init once the view is
 * ready. No layout is inflated here, because the parent constructor already sets the content and
 * looks up the image view. onFinishInflate therefore only fires the notifier, which calls
 * onViewChanged and through it init. build constructs the widget and calls onFinishInflate, so a
 * widget created in code is initialized before it is returned.
 */
package com.jalralor.snacks.view;

import android.content.Context;

import com.jalralor.snacks.manager.UserManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileWidget_
        extends ProfileWidget
        implements HasViews, OnViewChangedListener
{

    /**
     * Ensures the notifier fires, and init runs from it, only on the first onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ProfileWidget_(Context context) {
        super(context);
        init_();
    }

    public static ProfileWidget build(Context context) {
        ProfileWidget_ instance = new ProfileWidget_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Set here, after the parent constructor has finished, and before init can run through
        // onViewChanged.
        mUserManager = UserManager_.getInstance_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        init();
    }

}
