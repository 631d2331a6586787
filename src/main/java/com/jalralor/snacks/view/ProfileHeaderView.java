/*
 * A profile header that shows the user's avatar and nickname, or a default icon and a login label
 * when no one is logged in. initView reads UserManager to fill both views and runs again on
 * LoggedInEvent, LoggedOutEvent and UserProfileUpdatedEvent while the view is attached. Taps on
 * either the name or the icon go to the single listener set through setOnNameClick.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.jalralor.utils.ImageLoaderUtils;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.UserInfo;
import com.jalralor.snacks.event.LoggedInEvent;
import com.jalralor.snacks.event.LoggedOutEvent;
import com.jalralor.snacks.event.UserProfileUpdatedEvent;
import com.jalralor.snacks.manager.UserManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_profile_header)
public class ProfileHeaderView extends RelativeLayout {

    @ViewById(R.id.nick)
    TextView mNickName;
    @ViewById(R.id.icon)
    RoundedImageView mIcon;
    @Bean
    UserManager mUserManager;
    View.OnClickListener mOnClickListener;

    public ProfileHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener is read at click time, so it can be set before or after the views are bound;
     * passing null turns the taps into no-ops.
     */
    public void setOnNameClick(View.OnClickListener l) {
        mOnClickListener = l;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBusUtils.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusUtils.unregister(this);
    }

    @AfterViews
    void initView() {

        // Each run of initView sets fresh click listeners, replacing the previous ones, so a tap
        // still reaches mOnClickListener only once.
        mNickName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                }
            }
        });
        mIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                }
            }
        });

        if (mUserManager.isLoggedIn()) {
            UserInfo userInfo = mUserManager.getUserInfo();
            // Only a non-empty avatar URL is loaded; otherwise the icon keeps whatever image it
            // already shows.
            if (!TextUtils.isEmpty(userInfo.avatar)) {
                ImageLoaderUtils.displayImage(userInfo.avatar, mIcon);
            }
            mNickName.setText(userInfo.nickName);
        } else {
            mIcon.setImageResource(R.drawable.ic_default_head_small);
            mNickName.setText("登录");
        }
    }

    /**
     * Each of these handlers rebuilds the whole header from UserManager and does not read the
     * event.
     */
    public void onEventMainThread(LoggedInEvent event) {
        initView();
    }

    public void onEventMainThread(LoggedOutEvent event) {
        initView();
    }

    public void onEventMainThread(UserProfileUpdatedEvent event) {
        initView();
    }
}
