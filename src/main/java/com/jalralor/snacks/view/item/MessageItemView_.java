/*
 * Concrete MessageItemView that inflates the message row layout once and assigns its title, date
 * and unread icon fields from it. The build factories construct an instance and call
 * onFinishInflate themselves, and views inflated from XML reach the same method through the
 * inflater. A per-instance notifier, registered while constructing, passes the inflated view to
 * onViewChanged.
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

public final class MessageItemView_ extends MessageItemView implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating a second copy of the layout when onFinishInflate runs more than
     * once.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Belongs to this instance; init_ registers the view with it, and only onFinishInflate fires
     * it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MessageItemView_(Context context) {
        super(context);
        init_();
    }

    public MessageItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MessageItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static MessageItemView build(Context context) {
        MessageItemView_ instance = new MessageItemView_(context);
        // Called directly because no inflater calls it for a view built in code; otherwise the
        // three fields stay null.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_message, this);
            // Calls onViewChanged, so the fields are assigned before onFinishInflate returns and
            // before bindData can use them.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this view's notifier only while registering the view, then restores the
        // previous one so other views being built are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static MessageItemView build(Context context, AttributeSet attrs) {
        MessageItemView_ instance = new MessageItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static MessageItemView build(Context context, AttributeSet attrs, int defStyle) {
        MessageItemView_ instance = new MessageItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only assigns the three fields; MessageItemView declares no after-views method to run.
        mTitle = ((TextView) hasViews.findViewById(R.id.title));
        mDate = ((TextView) hasViews.findViewById(R.id.date));
        readImageView = ((ImageView) hasViews.findViewById(R.id.unread_image));
    }
}
