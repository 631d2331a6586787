/*
 * Base for text checks: validate decides acceptance, and getMessage returns the constructor's
 * message unless a subclass overrides it.
 */
package com.jalralor.libs.view.checkedit;

public abstract class Validator {
    private CharSequence mValidateFailedMessage;

    public Validator(CharSequence validateFailedMessage) {
        mValidateFailedMessage = validateFailedMessage;
    }

    public abstract boolean validate(CharSequence text);

    public CharSequence getMessage() {
        return mValidateFailedMessage;
    }
}
