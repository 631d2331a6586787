/*
 * Parses text as a decimal int and accepts it only within an inclusive minimum and maximum. It
 * stores a localized message for the bound that was broken, or for text that does not parse.
 */
package com.jalralor.libs.view.checkedit;

import android.content.Context;
import android.text.TextUtils;

public class IntegerValidator extends Validator {
    /**
     * Defaults to false, so empty text fails as not a number unless a subclass sets this.
     */
    protected boolean mNullable = false;
    private int mMinValue = 0;
    private int mMaxValue = 100;
    private String mMessage;
    private Context mContext;

    public IntegerValidator(Context context, int minValue, int maxValue) {
        super("");
        mMinValue = minValue;
        mMaxValue = maxValue;
        mContext = context;
    }

    @Override
    public boolean validate(CharSequence text) {
        if (mNullable && TextUtils.isEmpty(text)) {
            return true;
        } else {
            try {
                // Text that is null, empty, non-numeric or out of int range, such as "12a" or
                // "99999999999", throws here and is reported as not a number.
                int value = Integer.parseInt(text.toString());
                // The maximum is checked first, though with min not above max only one bound can
                // fail.
                if (value > mMaxValue) {
                    mMessage = mContext.getString(R.string.integer_validator_max_limit_exceeded,
                            mMaxValue);
                    return false;
                } else if (value < mMinValue) {
                    mMessage = mContext.getString(R.string.integer_validator_min_limit_exceeded,
                            mMinValue);
                    return false;
                } else {
                    return true;
                }
            } catch (Throwable e) {
                mMessage = mContext.getString(R.string.integer_validator_not_a_number);
                return false;
            }
        }
    }

    @Override
    public CharSequence getMessage() {
        return mMessage;
    }
}
