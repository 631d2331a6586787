/*
 * Concrete CouponItemView that inflates the coupon row layout once, assigns its root, name and
 * date fields, and then runs init to set the padding. The build factories construct an instance
 * and call onFinishInflate themselves, and views inflated from XML reach the same method through
 * the inflater. The alreadyInflated_ flag makes the inflate and init happen once per view even if
 * onFinishInflate is called again.
 */
package com.jalralor.snacks.view.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalralor.snacks.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CouponItemView_ extends CouponItemView implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so that later calls neither inflate again nor rerun init.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Belongs to this instance: init_ registers the view with it and onFinishInflate fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CouponItemView_(Context context) {
        super(context);
        init_();
    }

    public CouponItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CouponItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static CouponItemView build(Context context) {
        CouponItemView_ instance = new CouponItemView_(context);
        // Triggers inflation directly; a view made only with new keeps null fields and no padding.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_coupon, this);
            // Calls onViewChanged, which assigns the fields and runs init before onFinishInflate
            // returns.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier just to register the view, then restores the one installed
        // before so nesting during construction is unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CouponItemView build(Context context, AttributeSet attrs) {
        CouponItemView_ instance = new CouponItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CouponItemView build(Context context, AttributeSet attrs, int defStyle) {
        CouponItemView_ instance = new CouponItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mName = ((TextView) hasViews.findViewById(R.id.name));
        mValidateThrough = ((TextView) hasViews.findViewById(R.id.validate_through));
        mRoot = hasViews.findViewById(R.id.root);
        // init runs only after all three fields are assigned, and only from this first inflation.
        init();
    }
}
