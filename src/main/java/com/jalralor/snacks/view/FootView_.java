/*
 * Subclass that fills FootView's contents in code. Each constructor registers the view for change
 * notices, and onFinishInflate inflates the footer layout once and notifies. onViewChanged then
 * binds the caption and progress bar. The build methods construct and finish inflation together,
 * so state methods can be called on the result right away.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalralor.snacks.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FootView_
    extends FootView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FootView_(Context context) {
        super(context);
        init_();
    }

    public FootView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static FootView build(Context context) {
        FootView_ instance = new FootView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps the layout from being added twice if onFinishInflate is reached more than
        // once.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.foot_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration targets the static current notifier, so this view's notifier is swapped in
        // and the previous one put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FootView build(Context context, AttributeSet attrs) {
        FootView_ instance = new FootView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        endTextView = ((TextView) hasViews.findViewById(R.id.endTextView));
        progressBar = ((ProgressBar) hasViews.findViewById(R.id.progressBar));
    }

}
