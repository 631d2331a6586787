/*
 * Builds a RestaurantItemView that inflates the item_shop layout into itself and then assigns the
 * six shop fields from the inflated children. Each constructor registers this object as a listener
 * on its own OnViewChangedNotifier and puts the previous notifier back, so the registration stays
 * with this view. The static build methods construct the view and call onFinishInflate at once; a
 * view created from XML gets that call from the framework instead. In both cases the layout is
 * inflated once, and onViewChanged fills the fields before the superclass's onFinishInflate runs.
 */
package com.jalralor.snacks.view.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.snacks.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RestaurantItemView_
        extends RestaurantItemView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating twice: without it, a repeated onFinishInflate call would add the
     * item_shop children a second time.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RestaurantItemView_(Context context) {
        super(context);
        init_();
    }

    public RestaurantItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RestaurantItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static RestaurantItemView build(Context context) {
        RestaurantItemView_ instance = new RestaurantItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_shop, this);
            // The fields are looked up here, before super.onFinishInflate, so code in the
            // superclass's onFinishInflate already sees them assigned.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so the static register call attaches the listener to it.
        // The next line then restores whichever notifier was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static RestaurantItemView build(Context context, AttributeSet attrs) {
        RestaurantItemView_ instance = new RestaurantItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static RestaurantItemView build(Context context, AttributeSet attrs, int defStyle) {
        RestaurantItemView_ instance = new RestaurantItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mShopAddress = (TextView) hasViews.findViewById(R.id.itemShopAddress);
        mShopOpenImage = (ImageView) hasViews.findViewById(R.id.itemShopOpenImageView);
        mShopDistance = (TextView) hasViews.findViewById(R.id.itemShopDistance);
        mShopTime = (TextView) hasViews.findViewById(R.id.itemShopTime);
        mShopImage = (ImageView) hasViews.findViewById(R.id.itemShopImageView);
        mShopName = (TextView) hasViews.findViewById(R.id.itemShopName);
    }

}
