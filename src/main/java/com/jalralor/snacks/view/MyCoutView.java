/*
 * Quantity stepper for adding an item, made of a count kept in mCount, plus and minus buttons, and
 * an add button that shows only while the count is zero. Every change goes through
 * notifyCountChanged, which toggles the add button and reports to the CountChangedListener, and
 * then updateView writes the number. Taps mark the change as user-made, while setCount does not.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalralor.snacks.R;

public class MyCoutView extends RelativeLayout {

    /** 增加按钮 */
    private View mBtnPlus;
    /** 减少按钮 */
    private View mBtnMinus;
    /** 数量显示文本 */
    private TextView mTvCount;
    private boolean mEditable = true;

    private int mCount = 0;
    private CountChangedListener mCountChangedListener;
    private Button addDishButton;
    private OnCountClick mOnCountClick;

    public MyCoutView(Context context) {
        super(context);
        initView(context);
    }

    public MyCoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 设置当前数量
     */
    public void setCount(int count) {
    	// Negative counts are clamped, so setCount(-3) stores 0 and shows the add button.
    	mCount = count<0?0:count;
        notifyCountChanged(false);
        updateView();
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
        if (editable) {
            mBtnPlus.setVisibility(View.VISIBLE);
            mBtnMinus.setVisibility(View.VISIBLE);
        } else {
            mBtnPlus.setVisibility(View.GONE);
            mBtnMinus.setVisibility(View.GONE);
        }
    }

    public void setIncreaseDisabled() {
        if (mEditable) {
            // INVISIBLE keeps the button's space while editable; in read-only mode the buttons are
            // already GONE, so it stays GONE.
            mBtnPlus.setVisibility(View.INVISIBLE);
        } else {
            mBtnPlus.setVisibility(View.GONE);
        }
    }

    public void setOnCountChangedListener(
            CountChangedListener countChangedListener) {
        mCountChangedListener = countChangedListener;
    }

    private void initView(final Context context) {
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.my_count_view_layout, this);
        mTvCount = (TextView) findViewById(R.id.text);
        mBtnPlus = findViewById(R.id.btn_plus);
        mBtnPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// An OnCountClick returning true vetoes the increment; without a handler the count
            	// always rises.
            	boolean b = false;
            	if(mOnCountClick != null){
            		b = mOnCountClick.onPlusClick();
            	}
            	if(!b){
            		mCount++;
                    notifyCountChanged(true);
                    updateView();
            	}
            }
        });
        mBtnMinus = findViewById(R.id.btn_minus);
        mBtnMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus stops at zero, so the count never goes negative from taps.
                if (mCount > 0) {
                	mCount--;
                    notifyCountChanged(true);
                    updateView();
                }
            }
        });
        addDishButton = (Button) findViewById(R.id.adddish_button);
        // Same flow as plus: from 0, a tap with no veto makes the count 1, hides this button,
        // reports (view, 1, true) and shows 1.
        addDishButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean b = false;
            	if(mOnCountClick != null){
            		b = mOnCountClick.onPlusClick();
            	}
            	if(!b){
            		mCount++;
                    notifyCountChanged(true);
                    updateView();
            	}
			}
        });
        // Shows the starting count of 0 once the views exist.
        updateView();
    }

    private void updateView() {
        mTvCount.setText(String.valueOf(mCount));
    }

    /**
     * Called after mCount changes, so the listener gets the new value.
     */
    private void notifyCountChanged(boolean isChangedByUser) {
    	if(mCount==0){
    		addDishButton.setVisibility(View.VISIBLE);
    	}else{
    		addDishButton.setVisibility(View.GONE);
    	}
        if (mCountChangedListener != null) {
            mCountChangedListener.onCountChanged(this, mCount, isChangedByUser);
        }
    }
    /**
     * Disables the add and plus buttons only; minus stays usable, so the count can still go down.
     */
    public void setenabled(boolean isEnable){
    	addDishButton.setEnabled(isEnable);
    	mBtnPlus.setEnabled(isEnable);
    }
    public void settext(String text){
    	addDishButton.setText(text);
    }
    public interface CountChangedListener {
        void onCountChanged(MyCoutView view, int count,boolean isChangedByUser);
    }

	public OnCountClick getmOnCountClick() {
		return mOnCountClick;
	}

	public void setmOnCountClick(OnCountClick mOnCountClick) {
		this.mOnCountClick = mOnCountClick;
	}
	public interface OnCountClick {
        boolean onMinusClick();
        boolean onPlusClick();
    }
}
