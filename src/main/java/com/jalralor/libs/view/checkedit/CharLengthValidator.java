/*
 * Checks that text length lies within an inclusive minimum and maximum, and builds a localized
 * failure message naming the bound that was broken.
 */
package com.jalralor.libs.view.checkedit;

import android.content.Context;
import android.text.TextUtils;

public class CharLengthValidator extends Validator {
    private int mMinLength = 0;
    private int mMaxLength = Integer.MAX_VALUE;
    private String mMessage;
    private Context mContext;

    public CharLengthValidator(Context context, int minLength, int maxLength) {
        // The empty base message is never returned, because getMessage is overridden to return the
        // message from the latest failing validate call.
        super("");
        mMinLength = minLength;
        mMaxLength = maxLength;
        mContext = context;
    }

    @Override
    public boolean validate(CharSequence text) {
        int textLength = 0;
        boolean validateResult = false;

        // Null or empty text counts as length 0, so a minimum of 1 rejects it.
        if (!TextUtils.isEmpty(text)) {
            textLength = text.length();
        }

        if (textLength < mMinLength) {
            mMessage = mContext.getString(R.string.char_length_validator_min_limit_exceeded,
                    mMinLength);
        } else if (textLength > mMaxLength) {
            mMessage = mContext.getString(R.string.char_length_validator_max_limit_exceeded,
                    mMaxLength);
        } else {
            validateResult = true;
        }
        return validateResult;
    }

    @Override
    public CharSequence getMessage() {
        return mMessage;
    }
}
