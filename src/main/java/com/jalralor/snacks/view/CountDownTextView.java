package com.jalralor.snacks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalralor.snacks.utils.PinTimeUtils;

/**
 * the count down textview
 */
public class CountDownTextView extends TextView {
	private boolean mIsCounting = false;
	private long finishTime;

	public CountDownTextView(Context context) {
		super(context);
	}

	public CountDownTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountDownTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * State changes are posted so they run on the UI thread; the text shown before counting is
	 * saved so stopCountDown can restore it, and a pending tick is dropped so one chain runs.
	 */
	public void startCountDown() {
		this.post(new Runnable() {
			@Override
			public void run() {
				removeCallbacks(mRunnale);
				setEnabled(false);
				if (!mIsCounting) {
					mText = getText();
				}
				mIsCounting = true;
				doCountDown();
			}
		});
	}

	public void stopCountDown() {
		this.post(new Runnable() {
			@Override
			public void run() {
				setEnabled(true);
				setText(mText);
				mIsCounting = false;
			}
		});
	}

	Runnable mRunnale;
	private CharSequence mText;

	public void updateTime() {
		// finishTime is the remaining time in milliseconds, not a clock time.
		setText(String.format("距优惠结束 %s", PinTimeUtils.getStrOfMinis(finishTime)));
	}

	private void doCountDown() {
		setText(String.format("距优惠结束 %s", PinTimeUtils.getStrOfMinis(finishTime)));
		// Each tick takes one second off and reschedules itself; once counting stops, a pending
		// tick does nothing.
		postDelayed(mRunnale = new Runnable() {
			@Override
			public void run() {
				if (mIsCounting) {
					finishTime -= 1000;
					// Stops only when the remaining time goes below zero, so zero is shown for a
					// full tick before the text is restored.
					if (finishTime < 0) {
						stopCountDown();
					} else {
						doCountDown();
					}
				}
			}
		}, 1000);
	}

	public long getFinishTime() {
		return finishTime;
	}

	/**
	 * 设置倒计时剩余时间, 单位毫秒
	 * @param finishTime
	 */
	public void setFinishTime(long finishTime) {
		this.finishTime = finishTime;
	}
}
