/*
 * Text field with a right-hand indicator icon and an on-demand chain of validators. Typing turns a
 * clear icon on or off. validate() runs the validators in insertion order, and at the first
 * failure it focuses the field, switches to an error icon and shows that validator's message in a
 * popup below. Touching the indicator area clears the text or re-runs validation, depending on
 * mIndicatorType, the state shared between drawing and touch handling.
 */
package com.jalralor.libs.view.checkedit;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CheckEditView extends EditText {
    /**
     * mIndicatorType holds one of these kinds, and that kind picks both the drawable and the tap
     * action.
     */
    private static final int INDICATOR_NONE = 0;
    private static final int INDICATOR_CLEAR = 1;
    private static final int INDICATOR_VALIDATE_ERROR = 2;

    private int mIndicatorType = INDICATOR_NONE;
    /**
     * When false, showIndicator does nothing, so the icon and mIndicatorType keep their last
     * values.
     */
    private boolean mShouldShowIndicator = true;
    private Context mContext;
    /**
     * Created lazily by addDataValidator; while it is null, validate() returns true.
     */
    private List<Validator> mValidatorChain = null;

    public CheckEditView(Context context) {
        super(context);
        init();
    }

    public CheckEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * Both constructors call this to attach indicator touch handling and the text watcher that
     * swaps the clear icon.
     */
    private void init() {

        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking leaves only the action code, and only ACTION_DOWN is tested.
                if ((event.getAction() & MotionEvent.ACTION_MASK) ==
                        MotionEvent.ACTION_DOWN) {
                    final int x = (int) event.getX();
                    // A touch within the rightmost 50px hits the indicator, while one shows
                    final int leftEdgeOfRightDrawable =
                            getRight() - getLeft() - 50;

                    // For a view 400px wide, x must exceed 350. Returning true consumes the touch,
                    // so the EditText's own touch handling does not run, while any other touch
                    // falls through to it.
                    if (x > leftEdgeOfRightDrawable && mIndicatorType != INDICATOR_NONE) {
                        onIndicatorClicked();
                        return true;
                    }
                }

                return false;
            }
        });

        addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text shows the clear icon and replaces any error icon, while empty
                // text removes the icon. Programmatic setText triggers this as well.
                if (s.length() > 0) {
                    showIndicator(INDICATOR_CLEAR);
                } else {
                    showIndicator(INDICATOR_NONE);
                }
            }
        });
    }

    public void addDataValidator(Validator validator) {
        if (mValidatorChain == null) {
            mValidatorChain = new ArrayList<Validator>();
        }
        mValidatorChain.add(validator);
    }

    /**
     * Stops at the first failing validator, so only that validator's message is shown.
     */
    public boolean validate() {

        if (mValidatorChain != null) {
            boolean validateResult = true;
            for (Validator validator : mValidatorChain) {
                if (!validator.validate(getText())) {
                    showValidateFailedPrompt(validator.getMessage());
                    validateResult = false;
                    break;
                }
            }
            return validateResult;
        } else {
            return true;
        }
    }

    public void setShouldShowIndicator(boolean shouldShowIndicator) {
        mShouldShowIndicator = shouldShowIndicator;
    }

    /**
     * The type is stored before the drawable is chosen. resId 0 removes the right drawable, and
     * the left, top and bottom slots are always cleared.
     */
    private void showIndicator(int indicatorType) {
        if (mShouldShowIndicator) {
            mIndicatorType = indicatorType;
            int resId = 0;
            switch (indicatorType) {
                case INDICATOR_CLEAR:
                    resId = R.drawable.ic_input_clear;
                    break;
                case INDICATOR_VALIDATE_ERROR:
                    resId = R.drawable.ic_input_validate_error;
                    break;
                case INDICATOR_NONE:
                    default:
                    resId = 0;
                    break;
            }
            setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        }
    }

    /**
     * setText("") fires afterTextChanged, which hides the icon. Tapping the error icon re-runs
     * validate, which shows the popup again if a check still fails.
     */
    private void onIndicatorClicked() {
        switch (mIndicatorType) {
            case INDICATOR_CLEAR:
                setText("");
                break;
            case INDICATOR_VALIDATE_ERROR:
                validate();
                break;
        }
    }

    /**
     * A new popup is built on each failure, and the background drawable is set so that touches
     * outside it can dismiss it.
     */
    @SuppressWarnings("deprecation")
	private void showValidateFailedPrompt(CharSequence message) {
        requestFocus();

        showIndicator(INDICATOR_VALIDATE_ERROR);

        View popupContent = inflate(getContext(), R.layout.view_check_edit_popup, null);
        TextView textView = (TextView) popupContent.findViewById(R.id.text);
        textView.setText(message);


        // Specify the length and width through constants
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        PopupWindow popupWindow = new PopupWindow(popupContent, width, height);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        // Show below this view, aligned to its right edge
        popupContent.measure(View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Measuring with UNSPECIFIED gives the popup's natural width. For a view 300px wide and a
        // popup 120px wide, the x offset is 300 - 120 + 10 = 190.
        popupWindow.showAsDropDown(this, this.getWidth() - popupContent.getMeasuredWidth() + 10, 0);
    }

}
