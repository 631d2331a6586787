/*
 * Quantity stepper: a count label between plus and minus buttons, inflated from view_count. A tap
 * goes first to an optional OnCountClick handler. If that handler is unset or returns false, the
 * view changes the count itself, tells the CountChangedListener with userTrigger true, and then
 * redraws the label. setCount does the same for changes made in code, with userTrigger false. The
 * style methods only swap backgrounds, icons and label width.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.skel.utils.Dimen;
import com.jalralor.snacks.R;

/**
 * A count view
 */
public class CountView extends LinearLayout {

	private TextView mTvCount;
	/**
	 * setCount and the minus handler keep this at 0 or above; the plus button has no upper limit
	 * here.
	 */
	private int mCount = 0;
	private ImageButton mBtnPlus;
	private ImageButton mBtnMinus;
	private CountChangedListener mCountChangedListener;
	private boolean mEditable = true;
	private OnCountClick mOnCountClick;

	public CountView(Context context) {
		super(context);
		initView(context);
	}

	public CountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void setCount(int count) {
		mCount = count;
		// Negative input is clamped to 0, so setCount(-3) shows 0 and reports 0 to the listener.
		if (mCount < 0) {
			mCount = 0;
		}

		// The listener is told before the label updates, so it should read the new count from its
		// argument rather than from the label.
		notifyCountChanged(false);
		updateView();
	}

	public void setEditable(boolean editable) {
		mEditable = editable;
		if (editable) {
			mBtnPlus.setVisibility(VISIBLE);
			mBtnMinus.setVisibility(VISIBLE);
		} else {
			mBtnPlus.setVisibility(GONE);
			mBtnMinus.setVisibility(GONE);
		}
	}

	/**
	 * When the view is editable, INVISIBLE keeps the button's space so the count does not shift.
	 * When it is not, GONE keeps the button hidden as setEditable left it. Only setEditable(true)
	 * shows the button again.
	 */
	public void setIncreaseDisabled() {
		if (mEditable) {
			mBtnPlus.setVisibility(INVISIBLE);
		} else {
			mBtnPlus.setVisibility(GONE);
		}
	}

	public void setOnCountChangedListener(CountChangedListener listener) {
		mCountChangedListener = listener;
	}

	/**
	 * init view
	 */
	private void initView(Context context) {
		setGravity(Gravity.CENTER_VERTICAL);

		inflate(context, R.layout.view_count, this);

		mTvCount = (TextView) findViewById(R.id.text);
		mBtnPlus = (ImageButton) findViewById(R.id.btn_plus);
		mBtnPlus.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChanged = false;
				if (mOnCountClick != null) {
					// A true return means the handler dealt with the tap, so the count stays as it
					// is and no change is reported.
					isChanged = mOnCountClick.onPlusClick();
				}
				if (!isChanged) {
					mCount++;
					notifyCountChanged(true);
					updateView();
				}

			}
		});

		mBtnMinus = (ImageButton) findViewById(R.id.btn_minus);
		mBtnMinus.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChanged = false;
				if (mOnCountClick != null) {
					// If onMinusClick returns true, the handler has done the change itself and the
					// default decrement is skipped.
					isChanged = mOnCountClick.onMinusClick();
				}
				// The decrement stops at 0: a tap at 0 changes nothing and notifies no one.
				if (!isChanged && mCount > 0) {
					mCount--;
					notifyCountChanged(true);
					updateView();
				}
			}
		});

		updateView();
	}

	public CountView blueStyle() {
		this.mBtnPlus.setBackgroundResource(R.drawable.order_add_select);
		this.mBtnMinus.setBackgroundResource(R.drawable.order_minus_select);
		this.mTvCount.setBackgroundResource(R.drawable.order_numeral_bg);
		return this;
	}

	public CountView redStyle() {
		this.mBtnPlus.setBackgroundResource(R.drawable.add_button_shape);
		this.mTvCount.setBackgroundDrawable(null);
		this.mBtnMinus.setBackgroundResource(R.drawable.add_button_shape);
		this.mBtnPlus.setImageResource(R.drawable.add);
		this.mBtnMinus.setImageResource(R.drawable.minus);
		// Fixes the label width at 40 dp with a wrapped height, so counts of different lengths
		// keep the buttons in place.
		LayoutParams params = new LayoutParams(Dimen.dp2pixel(40), LayoutParams.WRAP_CONTENT);
		this.mTvCount.setLayoutParams(
				params);
		return this;
	}

	/**
	 * leftView styles the plus button, middleView the label and rightView the minus button.
	 */
	public CountView viewIcons(int leftView, int middleView, int rightView) {
		this.mBtnPlus.setBackgroundResource(leftView);
		this.mTvCount.setBackgroundResource(middleView);
		this.mBtnMinus.setBackgroundResource(rightView);
		return this;
	}

	/**
	 * set view
	 */
	private void updateView() {
		mTvCount.setText(String.valueOf(mCount));
	}

	/**
	 * notify count changed
	 */
	private void notifyCountChanged(boolean userTrigger) {
		if (mCountChangedListener != null) {
			mCountChangedListener.onCountChanged(this, mCount, userTrigger);
		}
	}

	public interface CountChangedListener {
		/**
		 * callback when count changed.
		 * 
		 * @param userTrigger true if user click action triggers this changing.
		 */
		void onCountChanged(CountView view, int count, boolean userTrigger);
	}

	public interface OnCountClick {
		public boolean onPlusClick();

		public boolean onMinusClick();
	}

	public void setmOnCountClick(OnCountClick mOnCountClick) {
		this.mOnCountClick = mOnCountClick;
	}
}
