/*
 * A footer view whose button logs the user out and is shown only while someone is logged in.
 * Layout inflation and the injection of mUserManager and button come from the AndroidAnnotations
 * EViewGroup setup, after which initView sets the starting state. Later visibility follows
 * LoggedInEvent and LoggedOutEvent, which are received only between attach and detach.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jalralor.lib.ui.utils.ToastUtils;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.res.Res;
import com.jalralor.snacks.R;
import com.jalralor.snacks.event.LoggedInEvent;
import com.jalralor.snacks.event.LoggedOutEvent;
import com.jalralor.snacks.manager.UserManager;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_profile_footer)
public class ProfileFooterView extends RelativeLayout {

    @Bean
    UserManager mUserManager;
    @ViewById(R.id.button)
    Button button;

    public ProfileFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
        // The visibility set here covers the time before any event arrives; events delivered while
        // the view is attached keep it current afterwards.
        if (mUserManager.isLoggedIn()) {
            button.setVisibility(VISIBLE);
        } else {
            button.setVisibility(GONE);
        }

        // Sets bottom padding only; left, top and right padding are reset to zero.
        setPadding(0, 0, 0, Res.getDimensionPixelSize(R.dimen.host_bottom_padding));
    }

    @Click(R.id.button)
    void logout() {
        // User info is cleared before the event is posted, so any handler that reads UserManager
        // sees the cleared info.
        mUserManager.clearUserInfo();
        EventBus.getDefault().post(new LoggedOutEvent());
        ToastUtils.showSuccessToast("退出成功");
    }

    public void onEventMainThread(LoggedInEvent event) {
        button.setVisibility(VISIBLE);
    }

    public void onEventMainThread(LoggedOutEvent event) {
        button.setVisibility(GONE);
    }
}
