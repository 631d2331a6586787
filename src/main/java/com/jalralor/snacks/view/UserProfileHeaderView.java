/*
 * Profile header that shows the signed-in user's avatar and nickname, or a default avatar and a
 * login label when no one is logged in. initViews fills both views from UserManager and runs again
 * whenever a login or profile-update event arrives, so the header follows account changes. Taps on
 * the avatar or name go to an optional OnHeadClicked callback, and the chainable setters let
 * callers override the name text and the root background.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.event.LoggedEvent;
import com.jalralor.snacks.event.UserProfileUpdatedEvent;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.utils.ImageLoaderUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_user_profile_header)
public class UserProfileHeaderView extends RelativeLayout {

    @ViewById(R.id.image)
    RoundedImageView mImage;
    @ViewById(R.id.text)
    TextView mName;
    @ViewById(R.id.rootview)
    RelativeLayout rootView;
    /**
     * Passing this value to background() removes the root background instead of loading a
     * resource.
     */
    public static final int NULL_BACK_GROUND = -1;

    /**
     * Must be set before initViews runs, because initViews reads it on every call.
     */
    @Bean
    UserManager mUserManager;

    /**
     * Registers in every constructor; unregisters when detached from the window and registers
     * again when attached.
     */
    public UserProfileHeaderView(Context context) {
        super(context);

        EventBusUtils.register(this);
    }

    public UserProfileHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        EventBusUtils.register(this);
    }

    public UserProfileHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        EventBusUtils.register(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBusUtils.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBusUtils.unregister(this);
        super.onDetachedFromWindow();
    }

    @AfterViews
    void initViews() {
        // Logged in: loads the avatar URL with the default avatar as fallback and shows the
        // nickname; otherwise shows the default avatar and a fixed login label.
        if (mUserManager.isLoggedIn()) {
            ImageLoaderUtils.displayImage(mUserManager.getAvatarUrl(), mImage, R.drawable.ic_avatar_default);
            mName.setText(mUserManager.getNickName());
        } else {
            mImage.setImageResource(R.drawable.ic_avatar_default);
            mName.setText("登录");
        }
    }

    @Click({R.id.text, R.id.image})
    void onLoginClicked() {
        // With no callback set, taps on the avatar or name do nothing.
        if (null != mOnheadClicked) {
            mOnheadClicked.onClick();
        }
    }

    OnHeadClicked mOnheadClicked;

    public interface OnHeadClicked {
        void onClick();
    }

    public UserProfileHeaderView setOnClicked(OnHeadClicked listener) {
        mOnheadClicked = listener;
        return this;
    }

    public void onEventMainThread(LoggedEvent event) {
        // Rebinds from UserManager so that after a login the login label is replaced by the user's
        // avatar and nickname.
        initViews();
    }

    public void onEventMainThread(UserProfileUpdatedEvent event) {
        initViews();
    }

    public UserProfileHeaderView setText(String name) {
        // The text holds only until the next initViews, which any login or profile-update event
        // triggers.
        mName.setText(name);
        return this;
    }
    @SuppressWarnings("deprecation")
    public UserProfileHeaderView clearBackgroud() {
        // A null drawable removes the background; the deprecated setter is used and its warning
        // suppressed.
        rootView.setBackgroundDrawable(null);
        return this;
    }

    public UserProfileHeaderView background(int resourse) {
        if (NULL_BACK_GROUND == resourse) {
            clearBackgroud();
        } else {
            rootView.setBackgroundResource(resourse);
        }
        return this;
    }
}
