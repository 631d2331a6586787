/*
 * An AddressInputView that inflates address_input_view into itself, binds the child views by id
 * and then runs the parent's init. Each constructor registers the instance with its own
 * view-change notifier. onFinishInflate inflates the layout once and fires that notifier, which
 * calls onViewChanged. The static build methods call onFinishInflate themselves, for instances
 * created in code rather than from layout XML.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.snacks.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddressInputView_
    extends AddressInputView
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops the layout from being inflated twice when onFinishInflate runs from build and again
     * from the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AddressInputView_(Context context) {
        super(context);
        init_();
    }

    public AddressInputView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public AddressInputView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static AddressInputView build(Context context) {
        AddressInputView_ instance = new AddressInputView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static AddressInputView build(Context context, AttributeSet attrs) {
        AddressInputView_ instance = new AddressInputView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static AddressInputView build(Context context, AttributeSet attrs, int defStyle) {
        AddressInputView_ instance = new AddressInputView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.address_input_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is made current only long enough to register this view, and the
        // previous notifier is then restored, so the registration goes to this view's notifier
        // alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews view) {
        delete_imageView = (ImageView) view.findViewById(R.id.delete_imageView);
        address_textView = (AutoCompleteTextView) view.findViewById(R.id.address_textView);
        tip_textView = (TextView) view.findViewById(R.id.tip_textView);
        // The views are assigned before init runs, because init attaches a watcher to
        // tip_textView.
        init();
    }

}
