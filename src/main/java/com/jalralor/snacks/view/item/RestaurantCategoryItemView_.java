/*
 * Subclass of RestaurantCategoryItemView that inflates item_shop_cate into itself and assigns
 * mImage and mName from the image and name ids. Each constructor registers the row as listener on
 * its own notifier. The first onFinishInflate inflates and then notifies, which runs
 * onViewChanged, and later calls go straight to the parent. For rows created in code, the build
 * methods construct the row and inflate it before returning.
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

public final class RestaurantCategoryItemView_ extends RestaurantCategoryItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated a second time if onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RestaurantCategoryItemView_(Context context) {
        super(context);
        init_();
    }

    public RestaurantCategoryItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RestaurantCategoryItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Without this onFinishInflate call a row built in code would have no children and null view
     * fields.
     */
    public static RestaurantCategoryItemView build(Context context) {
        RestaurantCategoryItemView_ instance = new RestaurantCategoryItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_shop_cate, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * The current notifier is replaced only while registering, so this row's listener lands on its
     * own notifier and the earlier one is restored.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static RestaurantCategoryItemView build(Context context, AttributeSet attrs) {
        RestaurantCategoryItemView_ instance = new RestaurantCategoryItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static RestaurantCategoryItemView build(Context context, AttributeSet attrs, int defStyle) {
        RestaurantCategoryItemView_ instance = new RestaurantCategoryItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mImage = ((ImageView) hasViews.findViewById(R.id.image));
        mName = ((TextView) hasViews.findViewById(R.id.name));
    }

}
