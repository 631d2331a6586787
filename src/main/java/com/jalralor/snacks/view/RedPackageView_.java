/*
 * Subclass of RedPackageView that inflates R.layout.view_red_package into itself and binds the
 * large image, the small image and the large layout to the parent's fields. Each constructor
 * registers this instance as the listener of its own OnViewChangedNotifier. onFinishInflate
 * inflates once, guarded by alreadyInflated_, and fires the notifier, which then runs
 * onViewChanged. The build factories call onFinishInflate themselves, so a view created in code
 * has its fields bound when returned. A view inflated from XML gets the same call from the
 * framework.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalralor.snacks.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RedPackageView_
        extends RedPackageView
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate, so a later call, such as one from build followed by one
     * from the framework, does not inflate the layout again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RedPackageView_(Context context) {
        super(context);
        init_();
    }

    public RedPackageView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RedPackageView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static RedPackageView build(Context context) {
        RedPackageView_ instance = new RedPackageView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_red_package, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to the current notifier, so this instance's own notifier is made
        // current only for the register call and the caller's notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static RedPackageView build(Context context, AttributeSet attrs) {
        RedPackageView_ instance = new RedPackageView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static RedPackageView build(Context context, AttributeSet attrs, int defStyle) {
        RedPackageView_ instance = new RedPackageView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binding only; no init step follows, so the images stay empty until setShareOrderInfo
        // loads them.
        smallRedImageView = ((ImageView) hasViews.findViewById(R.id.smallRedImageView));
        redBigRelativeLayout = ((RelativeLayout) hasViews.findViewById(R.id.redBigRelativeLayout));
        redImageView = ((ImageView) hasViews.findViewById(R.id.redImageView));
    }

}
