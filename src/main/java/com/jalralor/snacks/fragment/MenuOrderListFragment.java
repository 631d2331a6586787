/*
 * Shows the current order with a place-order button whose label and action depend on whether the
 * order is empty and on the shop's open and service flags. After the views are bound, it renders
 * the order, sets the button label, and fetches promotion policies on a background thread, adding
 * one tappable tag per policy that opens that policy's explanation. The button returns to the
 * index for an empty order, shows closure messages when not in service, rejects totals below the
 * start amount, or otherwise checks the dishes with the server in the background. That check
 * either asks the user to accept changes to unavailable or limited dishes, or moves on to the
 * order form or to login. Order and open-time events on the main thread re-run the label update.
 */
package com.jalralor.snacks.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;

import com.jalralor.libs.network.Request;
import com.jalralor.libs.network.exception.LoginNeededException;
import com.jalralor.skel.app.AlertDialogFragment;
import com.jalralor.skel.app.App;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.res.Res;
import com.jalralor.skel.utils.Dimen;
import com.jalralor.skel.utils.FontUtils;
import com.jalralor.skel.utils.ToastUtils;
import com.jalralor.skel.utils.ViewUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.activity.LoginActivity_;
import com.jalralor.snacks.entity.DishInfo;
import com.jalralor.snacks.entity.Policy;
import com.jalralor.snacks.entity.UnSailDishes;
import com.jalralor.snacks.event.OpenTimeInfoChangedEvent;
import com.jalralor.snacks.event.OrderDishClearedEvent;
import com.jalralor.snacks.event.OrderDishUpdatedEvent;
import com.jalralor.snacks.event.ToIndexEvent;
import com.jalralor.snacks.manager.GeneralInfoManager;
import com.jalralor.snacks.manager.PlaceOrderManager;
import com.jalralor.snacks.manager.UserManager;
import com.jalralor.snacks.utils.ExceptionUtils;
import com.jalralor.snacks.view.OrderDishCard;
import com.jalralor.snacks.view.dialog.MyDialog2;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 下单菜单详细信息页面
 */
@EFragment(R.layout.frag_menu_list)
public class MenuOrderListFragment extends CardFragment {
    /**
     * Shared order state; its total count and price drive both the button label and the click
     * branches.
     */
    @Bean
    PlaceOrderManager mPlaceOrderManager;
    @Bean
    GeneralInfoManager mGeneralInfoManager;
    @ViewById(R.id.order_dish_list)
    OrderDishCard mOrderDishListView;
    @ViewById(R.id.place_order_layout)
    View mPlaceOrderLayout;
    @ViewById(R.id.place_order_button)
    Button mPlaceOrderButton;
    @ViewById(R.id.place_order_progress)
    ProgressBar mPlaceOrderProgress;
    @ViewById
    TagContainerLayout preferentialLinear;
    @Bean
    UserManager userManager;
    @ViewById(R.id.cacel_order_imageView)
    ImageView cancel_order_imageView;

    /**
     * Runs once injected views are bound; initPrefetial returns at once because it is dispatched
     * to a background thread.
     */
    @AfterViews
    void init() {
        mOrderDishListView.showCurrentOrder();
        updateViews();
        initPrefetial();
    }

    @Background
    void initPrefetial() {
        try {
            // Blocking network call, which is why this method runs off the UI thread; on
            // IOException the shared handler runs and no tags are added.
            List<Policy> policyList = new Request()
                .path("/get_policy")
                .parseAsList(Policy.class);
            updatePolicyView(policyList);
        } catch (IOException e) {
            e.printStackTrace();
            ExceptionUtils.handleException(e);
        }
    }

    @UiThread
    void updatePolicyView(List<Policy> policyList) {
        // Tags are appended to whatever the container already holds, so each call adds a full set.
        ViewUtils.visible(preferentialLinear);
        for (final Policy policy : policyList) {
            TextView tagView = new TextView(App.get());
            tagView.setText(policy.name);
            tagView.setTextSize(11);
            tagView.setTextColor(Res.getColor(R.color.dish_money_color));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tagView.setBackgroundResource(R.drawable.shape_blue);
            tagView.setLayoutParams(params);
            tagView.setPadding(Dimen.dp2pixel(10f), Dimen.dp2pixel(3f), Dimen.dp2pixel(10f), Dimen.dp2pixel(3f));
            tagView.setCompoundDrawablePadding(Dimen.dp2pixel(5));
            FontUtils.applyTo(tagView);
            // Keeps any existing left, top and bottom drawables and puts an arrow in the end slot
            // (index 2) so the tag reads as tappable.
            Drawable[] drawables = tagView.getCompoundDrawables();
            tagView.setCompoundDrawablesWithIntrinsicBounds(
                drawables[0], drawables[1],
                Res.getDrawable(R.drawable.arrow_right), drawables[3]);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The loop variable is final so this listener captures its own policy; the
                    // dialog shows that policy's explanation with one confirm button that
                    // dismisses it.
                    final MyDialog2 dialog2 = new MyDialog2(getActivity(),policy.explain,"知道了");
                    dialog2.setClicklistener(new MyDialog2.ClickListenerInterface() {
                        @Override
                        public void doConfirm() {
                            dialog2.dismiss();
                        }
                        @Override
                        public void doCancel() {
                        }
                    });
                    dialog2.show();
                }
            });
            preferentialLinear.addView(tagView);
        }
    }

    @Click(R.id.cacel_order_imageView)
    void finishView() {
        getActivity().finish();
    }

    /* Event handlers */
    public void onEventMainThread(OrderDishUpdatedEvent e) {
        updateViews();
    }

    public void onEventMainThread(OpenTimeInfoChangedEvent e) {
        updateViews();
    }

    public void onEventMainThread(OrderDishClearedEvent e) {
    }
    // -/ Event handlers

    private void updateViews() {
        // An empty order gets a go-order label; otherwise ifOpen picks between an order-now label
        // and an advance-booking label.
        if (mPlaceOrderManager.getTotalCount() == 0) {
            mPlaceOrderButton.setText("去点餐");
        } else {
            mPlaceOrderButton.setText(mGeneralInfoManager.getOpenTimeInfo().ifOpen ? "马上下单" : "提前预订");
        }
    }

    @Click(R.id.place_order_button)
    void onBtnPlaceOrderClicked() {
        // An empty order closes this screen and posts ToIndexEvent for whichever subscriber
        // switches to the main list.
        if (mPlaceOrderManager.getTotalCount() == 0) {
            finishView();
            EventBusUtils.post(new ToIndexEvent());
        } else {
            if(mGeneralInfoManager.getOpenTimeInfo().ifService){
                // Example: with a start amount of 20, a total of 15 shows the toast naming 20,
                // while a total of 25 goes on to dishValidate.
                if(mPlaceOrderManager.getTotalDishPrice()<mGeneralInfoManager.getStartMoney()){
                    ToastUtils.showFailureToast("您购买的商品未达到起送金额"+mGeneralInfoManager.getStartMoney()+"元");
                }else if (mPlaceOrderManager.getTotalCount() == 0) {
                    ToastUtils.showFailureToast(R.string.toast_cannot_place_empty_order);
                } else{
                    dishValidate();
                }
            }else{
                // Joins the closure lines with newlines, so {"A","B"} becomes "A\nB", shown in one
                // toast.
                if(mGeneralInfoManager.getOpenTimeInfo()!=null && !mGeneralInfoManager.getOpenTimeInfo().ifService && mGeneralInfoManager.getClosedInfo()!=null){
                    StringBuffer stringBuffer = new StringBuffer();
                    for(int i=0;i<mGeneralInfoManager.getClosedInfo().length;i++){
                        if(i==0){
                            stringBuffer.append(mGeneralInfoManager.getClosedInfo()[i]);
                        }else{
                            stringBuffer.append("\n" + mGeneralInfoManager.getClosedInfo()[i]);
                        }
                    }
                    ToastUtils.showFailureToast(stringBuffer.toString());
                }
            }
        }
    }

    @Background
    void dishValidate() {
        // The progress bar replaces the button while the check runs; the finally block swaps them
        // back whether validation succeeds or throws.
        ViewUtils.visible(mPlaceOrderProgress);
        ViewUtils.invisible(mPlaceOrderButton);

        try {
            // Server round trip; a non-null result with any count makes the user confirm the
            // adjustments first, otherwise the flow goes on to afterValidate.
            UnSailDishes soldOutItems = mPlaceOrderManager.checkDishes();
            if (soldOutItems != null && soldOutItems.getCount() > 0) {
                promptSoldOutItems(soldOutItems);
            } else {
                afterValidate();
            }
        } catch (IOException e) {
            // A login-required error logs the user out and opens login on the UI thread, and is
            // still passed to the general handler afterwards.
            if (e instanceof LoginNeededException) {
                handleException(e);
            }
            ExceptionUtils.handleException(e);
        } finally {
            ViewUtils.visible(mPlaceOrderButton);
            ViewUtils.invisible(mPlaceOrderProgress);
        }
    }

    @UiThread
    void handleException(final IOException e) {
        // Clears the session, then starts login from the application context, which is why
        // FLAG_ACTIVITY_NEW_TASK is set.
        userManager.logout();
        LoginActivity_.intent(App.get()).
            type(0).flags(Intent.FLAG_ACTIVITY_NEW_TASK).
            start();
    }

    @UiThread
    void promptSoldOutItems(final UnSailDishes soldOutItems) {
        // Builds one message: each group lists its dish names in brackets followed by the group's
        // reason sentence.
        StringBuilder sb = new StringBuilder();
        for (DishInfo n : soldOutItems.soldOut) {
            sb.append(" [").append(n.dishName).append("]");
        }
        if (soldOutItems.soldOut != null && soldOutItems.soldOut.size() > 0) {
            sb.append("卖光了，正在补货中，将从点餐单中移除。");
        }
        for (DishInfo n : soldOutItems.removeOff) {
            sb.append(" [").append(n.dishName).append("]");
        }
        if (soldOutItems.removeOff != null && soldOutItems.removeOff.size() > 0) {
            sb.append("已下架，将点餐单中移除。来点别的吧");
        }
        for (DishInfo n : soldOutItems.comingSoon) {
            sb.append(" [").append(n.dishName).append("]");
        }
        if (soldOutItems.comingSoon != null && soldOutItems.comingSoon.size() > 0) {
            sb.append("还没上架，将点餐单中移除。");
        }

        if (soldOutItems.limitDish != null && soldOutItems.limitDish.size() > 0) {
            for (DishInfo n : soldOutItems.limitDish) {
                // limitType 1 is worded as a per-user limit; every other value is worded as a
                // per-order limit.
                if (n.limitRule.limitType == 1) {
                    sb.append(n.dishName + "每个用户限购" + n.limitRule.limitNum + "份，将变更为" + n.limitRule.limitNum + "份。");
                } else {
                    sb.append(n.dishName + "每单限购" + n.limitRule.limitNum + "份，将自动更新点餐数。");
                }
            }
        }
        if (soldOutItems.limitRemoveDish != null && soldOutItems.limitRemoveDish.size() > 0) {
            for (DishInfo n : soldOutItems.limitRemoveDish) {
                sb.append(n.dishName + " 已达到购买限制，将从点餐单中移除。");
            }
        }

        new AlertDialogFragment.Builder()
            .setMessage("您选择的" + sb.toString())
            .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // On confirm, each dish from getAll drops to zero and each from getLimit is
                    // capped at its limitNum, matching the prompt; the user then taps the button
                    // again to revalidate.
                    for (DishInfo n : soldOutItems.getAll()) {
                        mPlaceOrderManager.setDishCount(n.dishId, 0);
                    }
                    for (DishInfo n : soldOutItems.getLimit()) {
                        mPlaceOrderManager.setDishCount(n.dishId, n.limitRule.limitNum);
                    }
                }
            }).create().show();
    }

    @UiThread
    void afterValidate() {
        // A logged-in user opens the order form as a new activity and this screen closes;
        // otherwise login starts and this screen stays open.
        if (userManager.isLoggedIn() == true) {
            PlaceOrderFragment_.builder().build().showAsActivity(this);
            finishView();
        } else {
            LoginActivity_.intent(App.get())
                .type(0)
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing for analytics starts on resume and ends on pause under the same name, so
        // each start has a matching end.
        MobclickAgent.onPageStart("点餐详细信息"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("点餐详细信息");
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
