/*
 * A subclass of ProfileHeaderView that does its own layout inflation, view binding and UserManager
 * injection. The constructor registers the view with its own view-change notifier and fetches the
 * UserManager_ instance. onFinishInflate then inflates the layout once and notifies, which calls
 * onViewChanged to look up the views and run initView.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.jalralor.snacks.R;
import com.jalralor.snacks.manager.UserManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileHeaderView_
        extends ProfileHeaderView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ProfileHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Instances built in code call onFinishInflate themselves, because otherwise only XML
     * inflation would call it.
     */
    public static ProfileHeaderView build(Context context, AttributeSet attrs) {
        ProfileHeaderView_ instance = new ProfileHeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps the layout from being inflated twice if onFinishInflate runs more than
        // once.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_profile_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is swapped so that the registration lands on this instance's
        // notifier, and the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mUserManager = UserManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mNickName = (TextView) hasViews.findViewById(R.id.nick);
        mIcon = (RoundedImageView) hasViews.findViewById(R.id.icon);
        initView();
    }
}
