/*
 * Shows one order row: its number, formatted status, a pay label, an edit-mode checkbox and a
 * feedback button, all filled from an OrderInfo in bindData. Checkable calls go straight to the
 * checkbox, so a list can check or toggle rows through the row itself. While the row is on the
 * event bus, a feedback success for its own order marks that order commented and hides the button.
 * Edit mode must be set with setIsEditing before bindData, because bindData reads it to decide
 * what to show.
 */
package com.jalralor.snacks.view.item;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalralor.skel.adapter.ViewBinder;
import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.utils.ViewUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.OrderInfo;
import com.jalralor.snacks.event.FeedBackSuccessEvent;
import com.jalralor.snacks.fragment.OrderFeedBackFragment_;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_order)
public class OrderItemView extends RelativeLayout implements ViewBinder<OrderInfo>, Checkable {

    @ViewById(R.id.item_order_list_no)
    TextView mOrderNo;

    @ViewById(R.id.item_order_list_pay)
    TextView mOrderPay;

    @ViewById(R.id.item_order_list_status)
    TextView mOrderStatus;

    @ViewById(R.id.item_order_check)
    CheckBox mCheckBox;

    @ViewById
    Button feedbackButton;

    /**
     * The last order passed to bindData; it is null until the first bind, which is why the event
     * handler checks it before comparing order numbers.
     */
    OrderInfo orderInfo;

    /**
     * Read only in bindData, so changing it has no effect until the row is bound again.
     */
    private boolean mIsEditing = false;

    public OrderItemView(Context context) {
        super(context);
        init();
    }

    public OrderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OrderItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Registers with the event bus at construction so a feedback success elsewhere can hide this
     * row's button; it is unregistered on detach and registered again on attach.
     */
    void init() {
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

    public void setIsEditing(boolean isEditing) {
        mIsEditing = isEditing;
    }

    @Override
    public void bindData(final OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
        mOrderNo.setText(orderInfo.orderNo);

        mOrderStatus.setText(orderInfo.formatOrderStatus());

        // The pay label shows only outside edit mode, so in edit mode the checkbox takes its
        // place.
        ViewUtils.showIf(!mIsEditing && orderInfo.canPay(), mOrderPay);
        ViewUtils.showIf(mIsEditing, mCheckBox);

        ViewUtils.showIf(orderInfo.canComment(), feedbackButton);
        // Each bind replaces the listener, so a recycled row opens feedback for the order it now
        // shows.
        feedbackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OrderFeedBackFragment_.builder().mOrderNo(orderInfo.orderNo).build().showAsActivity();
            }
        });
        // Restores the saved check state so a recycled row does not keep the previous order's
        // tick.
        mCheckBox.setChecked(orderInfo.isCheck);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
    }

    @Override
    public void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    @Override
    public void toggle() {
        mCheckBox.toggle();
    }

    /**
     * Handled on the main thread, so the button can be touched here; rows bound to other orders,
     * or not yet bound, ignore the event.
     */
    public void onEventMainThread(FeedBackSuccessEvent event) {
        if(orderInfo != null && TextUtils.equals(event.orderNo, orderInfo.orderNo)) {
            orderInfo.ifComment = true;
            ViewUtils.gone(feedbackButton);
        }
    }

    /**
     * Changes only checkbox visibility and leaves the pay label and mIsEditing as they were; call
     * setIsEditing and rebind for a full switch.
     */
    public void notifyEdit(boolean isEdit) {
        ViewUtils.showIf(isEdit, mCheckBox);
    }
}
