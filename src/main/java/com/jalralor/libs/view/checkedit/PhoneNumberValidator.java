/*
 * Accepts text made of exactly 11 digits, with a failure message taken from a string resource.
 */
package com.jalralor.libs.view.checkedit;

import android.content.Context;
import android.text.TextUtils;

public class PhoneNumberValidator extends Validator {
    public PhoneNumberValidator(Context context) {
        super(context.getString(R.string.check_edit_view_phone_validator_message));
    }

    public PhoneNumberValidator(Context context, int messageIdId) {
        super(context.getString(messageIdId));
    }

    @Override
    public boolean validate(CharSequence text) {
        // Empty text passes isDigitsOnly but fails the length check.
        return TextUtils.isDigitsOnly(text) && text.length() == 11;
    }
}
