/*
 * Builds the user profile screen as a stack of widgets: a header, then groups of rows. Most rows
 * open a fragment as an activity when the user is logged in, and otherwise start LoginActivity_
 * with a type for that row. init builds the widgets from values the managers already hold, then
 * refreshes user info on a background thread. UserProfileUpdatedEvent and LoggedOutEvent clear and
 * rebuild every widget, and that rebuild is the only way the reminders, points, wallet text and
 * delivery-dependent rows change. The message action view in the options menu carries a badge
 * driven by the notification reminder flag, which MessageNumberUpdateEvent keeps current.
 */
package com.jalralor.snacks.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.jalralor.skel.app.App;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.LoginActivity_;
import com.jalralor.snacks.event.LoggedOutEvent;
import com.jalralor.snacks.event.MessageNumberUpdateEvent;
import com.jalralor.snacks.event.UserProfileUpdatedEvent;
import com.jalralor.snacks.helper.ShareHelper;
import com.jalralor.snacks.manager.CityManager;
import com.jalralor.snacks.manager.GeneralInfoManager;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.utils.Utils;
import com.jalralor.snacks.view.UserProfileHeaderView;
import com.jalralor.snacks.view.UserProfileHeaderView_;
import com.jalralor.widget.GroupWidget;
import com.jalralor.widget.TextNewsWidget;
import com.jalralor.widget.TextWidget;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;

@EFragment
@OptionsMenu({R.menu.user_profile})
public class UserProfileFragment extends BaseWidgetFragment {
    ShareHelper mShareHelper;

    // Its delivery-support answer decides whether the wallet and gift rows are added at all, and
    // it is read only while addWidget builds the rows.
    @Bean
    CityManager cityManager;
    @Bean
    GeneralInfoManager mGeneralInfoManager;
    @Bean
    UserManager mUserManager;

    // Kept so the coupon row's click listener can turn off its own news mark; addWidget reassigns
    // it on every rebuild.
    TextNewsWidget mCouponWidget;

    // Only set once onCreateOptionsMenu has run; MessageNumberUpdateEvent skips it until then, and
    // onCreateOptionsMenu sets the badge from the current flag.
    ImageView newMesseageIcon;

    @AfterViews
    void init() {
        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_main_bg_color)));
        setTitle("我的");
        mShareHelper = new ShareHelper(getActivity());
        // addWidget runs before updateUserInfo, so the first build shows whatever the managers
        // already hold. updateUserInfo runs off the main thread and never touches the widgets, so
        // new values appear only after an event triggers a rebuild.
        addWidget();
        updateUserInfo();
    }

    // Appends all widgets in display order, and both rebuild handlers clear mWidgetView before
    // calling it. The reminders, points, wallet amount and delivery support are read once here,
    // when each row is created, and are not re-read until the next rebuild.
    private void addWidget() {
        addView(UserProfileHeaderView_.build(App.get())
                .setOnClicked(new UserProfileHeaderView.OnHeadClicked() {
                    @Override
                    public void onClick() {
                        // Logged-in users get UserInfoFragment_ and everyone else goes to login.
                        // The launch goes through App.get() instead of the host activity, and
                        // Android requires FLAG_ACTIVITY_NEW_TASK when the starting context is not
                        // an Activity.
                        if (mUserManager.isLoggedIn()) {
                            UserInfoFragment_.builder().build().showAsActivity();
                        } else {
                            LoginActivity_.intent(App.get())
                                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .start();
                        }
                    }
                }));
        addWidget(new GroupWidget(App.get())
                        .addWidget(new TextNewsWidget(App.get())
                                .icon(R.drawable.ic_order_list)
                                .title("夜宵订单")
                                .hasNews(mGeneralInfoManager.getOrderRemind())
                                .clickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (mUserManager.isLoggedIn()) {
                                            OrderListFragment_.builder().build().showAsActivity(UserProfileFragment.this);
                                        } else {
                                            LoginActivity_.intent(App.get())
                                                    .type(11)
                                                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                    .start();
                                        }
                                    }
                                }))
        );
        addWidget(new GroupWidget(App.get())
                .addWidget(mCouponWidget = new TextNewsWidget(App.get())
                        .icon(R.drawable.ic_coupon_list)
                        .title("兑换券")
                        .hasNews(mGeneralInfoManager.getCouponRemind())
                        .clickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The reminder is cleared in the manager and on the widget before
                                // the login check, so the mark disappears even when the user is
                                // sent to log in instead.
                                mGeneralInfoManager.clearCouponRemind();
                                mCouponWidget.hasNews(false);
                                if (mUserManager.isLoggedIn()) {
                                    CouponListFragment_.builder()
                                            .isSelectCoupon(false)
                                            .build()
                                            .showAsActivity(UserProfileFragment.this);
                                } else {
                                    LoginActivity_.intent(App.get())
                                            .type(12)
                                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            .start();
                                }
                            }
                        })
                )
                .addWidget(new TextWidget(App.get())
                        .icon(R.drawable.ic_points)
                        .title("积分")
                        .secondaryText(mUserManager.getUserPoints() > 0 ? String.format("%d积分", mUserManager.getUserPoints()) : " ")
                        .textRightMark(R.drawable.arrow_right)
                        .clickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mUserManager.isLoggedIn()) {
                                    PointsFragment_.builder().build().showAsActivity(UserProfileFragment.this);
                                } else {
                                    LoginActivity_.intent(App.get())
                                            .type(13)
                                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            .start();
                                }
                            }
                        })
                )
                .addWidgetIf(cityManager.isCurrentCitySupportsDelivery(), new TextWidget(App.get())
                        .icon(R.drawable.ic_wallet)
                        .title("钱包")
                        .secondaryText(mUserManager.getUserWalletAmount() > 0.0F ? String.format("%.2f元", mUserManager.getUserWalletAmount()) : mUserManager.getUserWalletSlogan())
                        .textRightMark(R.drawable.arrow_right)
                        .clickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mUserManager.isLoggedIn()) {
                                    WalletFragment_.builder().build().showAsActivity(UserProfileFragment.this);
                                } else {
                                    LoginActivity_.intent(App.get())
                                            .type(17)
                                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            .start();
                                }
                            }
                        })
                )
                .addWidgetIf(cityManager.isCurrentCitySupportsDelivery(), new TextNewsWidget(App.get())
                        .icon(R.drawable.gift_icon)
                        .title("专属礼券")
                        .clickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mUserManager.isLoggedIn()) {
                                    GiftFragment_.builder().build().showAsActivity(UserProfileFragment.this);
                                } else {
                                    LoginActivity_.intent(App.get())
                                            .type(14)
                                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            .start();
                                }
                            }
                        })
                )

        );


        // Rows in this group and in the settings group act without any login check.
        addWidget(new GroupWidget(App.get())
                .addWidget(new TextWidget(App.get())
                        .icon(R.drawable.ic_feedback)
                        .title("意见反馈")
                        .titleRightMark(R.drawable.arrow_right)
                        .clickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ConverstionFragment_.builder().build().showAsActivity(UserProfileFragment.this);
                            }
                        })
                )
                .addWidget(new TextWidget(App.get())
                        .icon(R.drawable.ic_service_phone)
                        .title("客服电话")
                        .titleRightMark(R.drawable.arrow_right)
                        .clickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utils.callCustomerServicePhone();
                            }
                        })
                )

        );

        addWidget(new GroupWidget(App.get())
                .addWidget(new TextWidget(App.get())
                        .icon(R.drawable.icon_set)
                        .title("设置")
                        .titleRightMark(R.drawable.arrow_right)
                        .clickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ExtraInfoFragment_.builder().build().showAsActivity(UserProfileFragment.this);
                            }
                        })
                )

        );
    }

    // Opens the messages screen without passing this fragment as host, unlike the action view's
    // own click listener set in onCreateOptionsMenu.
    @OptionsItem(R.id.action_show_messages)
    void onMessageMenuItemClicked() {
        MessageTabFragment_.builder().build().showAsActivity();
    }

    // Runs on a background thread. On IOException the stack trace is printed and the error is
    // handed to ExceptionUtils, and the current widgets stay as they are.
    @Background
    void updateUserInfo() {
        try {
            mUserManager.loadUserInfo();
        } catch (IOException e) {
            e.printStackTrace();
            ExceptionUtils.handleException(e);
        }
    }


    public void onEventMainThread(UserProfileUpdatedEvent event) {
        // Clearing first lets addWidget rebuild the list from scratch, re-reading every manager
        // value such as points and wallet balance.
        mWidgetView.clear();
        addWidget();
    }

    public void onEventMainThread(LoggedOutEvent event) {
        // Same rebuild as for a profile update, so the rows reflect whatever the managers return
        // after logout.
        mWidgetView.clear();
        addWidget();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11 is the same type the order row gives LoginActivity_. For that code the order list
        // opens with no host fragment, and the base class still handles every result afterwards.
        if (requestCode == 11) {
            OrderListFragment_.builder().build().showAsActivity();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Relies on the menu resource giving action_show_messages an action view that contains
        // menu_news_imageView; if either is missing, a NullPointerException is thrown here.
        MenuItem menuItem = menu.findItem(R.id.action_show_messages);
        View view = MenuItemCompat.getActionView(menuItem);
        newMesseageIcon = (ImageView) view.findViewById(R.id.menu_news_imageView);
        // The badge is shown when the notification reminder flag is true and removed from layout
        // (GONE) otherwise.
        if (mGeneralInfoManager.getNotificationRemind()) {
            newMesseageIcon.setVisibility(View.VISIBLE);
        } else {
            newMesseageIcon.setVisibility(View.GONE);
        }
        // A custom action view handles its own taps, so this listener opens the messages screen
        // with this fragment as host.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageTabFragment_.builder().build().showAsActivity(UserProfileFragment.this);
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    // The event's content is not read; the handler re-reads the reminder flag from
    // GeneralInfoManager.
    public void onEventMainThread(MessageNumberUpdateEvent event) {
        if (newMesseageIcon == null) {
            return;
        }
        if (mGeneralInfoManager.getNotificationRemind()) {
            newMesseageIcon.setVisibility(View.VISIBLE);
        } else {
            newMesseageIcon.setVisibility(View.GONE);
        }
    }
}
