/*
 * Extends RechargeItemView so that item_recharge is inflated into it and its five child fields,
 * including the AutoAjustTextView, are set from view ids. The constructors hook the instance to a
 * notifier of its own. The first onFinishInflate inflates the layout and triggers onViewChanged
 * through that notifier, while later calls only pass through to the parent. The static build
 * methods construct and inflate in one step for rows made in code.
 */
package com.jalralor.snacks.view.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.snacks.R;
import com.jalralor.snacks.view.AutoAjustTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RechargeItemView_ extends RechargeItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * False until the first onFinishInflate; later calls skip inflation.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RechargeItemView_(Context context) {
        super(context);
        init_();
    }

    public RechargeItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RechargeItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Plain construction does not inflate, so this calls onFinishInflate before returning the row
     * typed as the parent class.
     */
    public static RechargeItemView build(Context context) {
        RechargeItemView_ instance = new RechargeItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_recharge, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Registration goes to the notifier made current here, which is then swapped back, so
     * onViewChanged is tied to this row alone.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static RechargeItemView build(Context context, AttributeSet attrs) {
        RechargeItemView_ instance = new RechargeItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static RechargeItemView build(Context context, AttributeSet attrs, int defStyle) {
        RechargeItemView_ instance = new RechargeItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recharge_info = ((LinearLayout) hasViews.findViewById(R.id.recharge_info));
        // The layout must declare the custom text view class for this id, or the cast throws
        // ClassCastException.
        name = ((AutoAjustTextView) hasViews.findViewById(R.id.name));
        desp = ((TextView) hasViews.findViewById(R.id.desp));
        image = ((ImageView) hasViews.findViewById(R.id.image));
        iconTextView = ((TextView) hasViews.findViewById(R.id.iconTextView));
    }

}
