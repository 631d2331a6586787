/*
 * Subclass of OrderItemView that inflates the item_order layout into itself and fills the
 * @ViewById fields from it. Each constructor registers the instance with its own notifier.
 * onFinishInflate inflates once and fires that notifier, which calls onViewChanged to look up each
 * child by id. The static build methods are for rows made in code, where the framework would not
 * call onFinishInflate.
 */
package com.jalralor.snacks.view.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalralor.snacks.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderItemView_ extends OrderItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops a second inflation when onFinishInflate runs both from build and from the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public OrderItemView_(Context context) {
        super(context);
        init_();
    }

    public OrderItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public OrderItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static OrderItemView build(Context context) {
        OrderItemView_ instance = new OrderItemView_(context);
        // Construction alone leaves the child fields null; this call inflates the layout and binds
        // them before the row is returned.
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_order, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier current just long enough to register this as its
        // listener, then restores the previous one so an enclosing object's registration is not
        // redirected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static OrderItemView build(Context context, AttributeSet attrs) {
        OrderItemView_ instance = new OrderItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static OrderItemView build(Context context, AttributeSet attrs, int defStyle) {
        OrderItemView_ instance = new OrderItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs once after inflation; the views found here back every later bindData call.
        mCheckBox = ((CheckBox) hasViews.findViewById(R.id.item_order_check));
        mOrderStatus = ((TextView) hasViews.findViewById(R.id.item_order_list_status));
        feedbackButton = ((Button) hasViews.findViewById(R.id.feedbackButton));
        mOrderNo = ((TextView) hasViews.findViewById(R.id.item_order_list_no));
        mOrderPay = ((TextView) hasViews.findViewById(R.id.item_order_list_pay));
    }

}
