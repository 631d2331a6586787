/*
 * Concrete UserProfileHeaderView that supplies the wiring its annotations ask for: it injects
 * UserManager while constructing, inflates the header layout once, then looks up the child views,
 * attaches the click handlers and calls initViews. The build factories construct an instance and
 * call onFinishInflate themselves, for views made in code; views inflated from XML reach the same
 * path when the inflater calls onFinishInflate. The alreadyInflated_ flag keeps the layout from
 * being inflated twice when both happen.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.jalralor.snacks.R;
import com.jalralor.snacks.manager.UserManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserProfileHeaderView_ extends UserProfileHeaderView implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so that later calls skip inflating and binding again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public UserProfileHeaderView_(Context context) {
        super(context);
        init_();
    }

    public UserProfileHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public UserProfileHeaderView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static UserProfileHeaderView build(Context context) {
        UserProfileHeaderView_ instance = new UserProfileHeaderView_(context);
        // Called directly because no inflater calls it for a view built in code; without it the
        // fields stay null.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_user_profile_header, this);
            // Calls onViewChanged on this view, which binds the fields and runs initViews; init_
            // has already set mUserManager by this point.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this instance's notifier so the registration below lands on it, then puts back
        // the previous notifier so other views being built at the same time are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set in the constructor, before any inflation, because onViewChanged calls initViews,
        // which reads it.
        mUserManager = UserManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static UserProfileHeaderView build(Context context, AttributeSet attrs) {
        UserProfileHeaderView_ instance = new UserProfileHeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static UserProfileHeaderView build(Context context, AttributeSet attrs, int defStyle) {
        UserProfileHeaderView_ instance = new UserProfileHeaderView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mName = ((TextView) hasViews.findViewById(R.id.text));
        rootView = ((RelativeLayout) hasViews.findViewById(R.id.rootview));
        mImage = ((RoundedImageView) hasViews.findViewById(R.id.image));
        // Click handlers are attached only to the children the layout actually contains; both
        // forward to onLoginClicked.
        if (mImage != null) {
            mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserProfileHeaderView_.this.onLoginClicked();
                }
            });
        }
        if (mName != null) {
            mName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserProfileHeaderView_.this.onLoginClicked();
                }
            });
        }
        // Runs only after all three fields are assigned, so initViews sees the inflated views.
        initViews();
    }
}
