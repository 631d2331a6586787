/*
 * Subclass that builds CouponView's contents in code. Each constructor injects the CouponManager
 * and registers for view changes. onFinishInflate inflates the coupon layout once and announces
 * it, and onViewChanged then looks up every field and runs init. The static build methods
 * construct the view and finish inflation in one step, so callers get a ready view.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalralor.snacks.R;
import com.jalralor.snacks.manager.CouponManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CouponView_
    extends CouponView
    implements HasViews, OnViewChangedListener
{

    /**
     * onFinishInflate is reached from build and, for views inflated from XML, from the framework;
     * this flag keeps the layout from being added more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CouponView_(Context context) {
        super(context);
        init_();
    }

    public CouponView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CouponView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static CouponView build(Context context) {
        CouponView_ instance = new CouponView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_coupon, this);
            // Delivers the newly inflated children to onViewChanged, which fills the view fields
            // before super runs.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to the static current notifier, so this view's own notifier is swapped
        // in first and the previous one is restored afterwards, leaving other views under
        // construction unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        manager = CouponManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CouponView build(Context context, AttributeSet attrs) {
        CouponView_ instance = new CouponView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CouponView build(Context context, AttributeSet attrs, int defStyle) {
        CouponView_ instance = new CouponView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mCouponIntroView = hasViews.findViewById(R.id.coupon_intro);
        mValidateThrough = ((TextView) hasViews.findViewById(R.id.validate_through));
        checkBox = ((CheckBox) hasViews.findViewById(R.id.checkBox));
        mIntroContent = ((TextView) hasViews.findViewById(R.id.intro_content));
        mName = ((TextView) hasViews.findViewById(R.id.name));
        mType = ((TextView) hasViews.findViewById(R.id.type));
        mCode = ((TextView) hasViews.findViewById(R.id.code));
        // init runs only after every field above is bound.
        init();
    }

}
