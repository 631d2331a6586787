/*
 * Cross-fades the drawable set on this ImageView, which must be a TransitionDrawable, back and
 * forth while the view is attached: each attach posts a runnable that every 5000 ms runs the
 * transition forward or in reverse over 500 ms and then reposts itself, until detaching clears
 * mIsAnimating.
 */
package com.jalralor.lib.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TransitionImageView extends ImageView {
	private static final int TRANSITION_TIME = 500;
	private static final int WAIT_TIME = 5000;
	private TransitionDrawable mDrawable = null;
	/**
	 * True means the next step runs startTransition; false means it runs reverseTransition.
	 */
	private boolean mAtStart = true;
	private boolean mIsAnimating = true;

	public TransitionImageView(Context context) {
		super(context);
		initView();
	}

	public TransitionImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public void initView() {
		Drawable drawable = getDrawable();
		if (!(drawable instanceof TransitionDrawable)) {
			throw new IllegalArgumentException(
					"Must set TransitionDrawable to this ImageView.");
		}
		mDrawable = (TransitionDrawable) drawable;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mIsAnimating = true;
		showNextFrame();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The pending runnable checks this flag, so it returns without reposting and the chain
		// ends.
		mIsAnimating = false;
	}

	private void showNextFrame() {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mIsAnimating && mDrawable != null) {
					if (mAtStart) {
						mAtStart = false;
						mDrawable.startTransition(TRANSITION_TIME);
					} else {
						mAtStart = true;
						mDrawable.reverseTransition(TRANSITION_TIME);
					}
					showNextFrame();
				}
			}
		}, WAIT_TIME);
	}
}
