/*
 * Fails for null or empty text. The failure message is fixed at construction, either given
 * directly, taken from a string resource or taken from a default resource.
 */
package com.jalralor.libs.view.checkedit;

import android.content.Context;
import android.text.TextUtils;

public class NotEmptyValidator extends Validator {

    public NotEmptyValidator(Context context, int validateFailedMessageResId) {
        this(context.getString(validateFailedMessageResId));
    }

    public NotEmptyValidator(CharSequence validateFailedMessage) {
        super(validateFailedMessage);
    }

    public NotEmptyValidator(Context context) {
        this(context, R.string.check_edit_view_not_empty_validator_message);
    }

    @Override
    public boolean validate(CharSequence text) {
        // Whitespace-only text such as " " counts as non-empty and passes.
        return !TextUtils.isEmpty(text);
    }
}
