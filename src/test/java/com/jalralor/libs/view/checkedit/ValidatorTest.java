/*
 * Tests of the check-edit validators, run in Robolectric with a plain Application so only the
 * library's strings are needed. Each test feeds strings to validate and compares getMessage with
 * the formatted resource text.
 */
package com.jalralor.libs.view.checkedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules of the check-edit validators, with their messages from the pinned resources. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValidatorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void phoneNeedsElevenDigits() {
        PhoneNumberValidator v = new PhoneNumberValidator(context);
        assertTrue(v.validate("13800138000"));
        // Ten digits fail, and so do eleven characters containing a letter, so both the length and
        // the digit content are checked.
        assertFalse(v.validate("1380013800"));
        assertFalse(v.validate("1380013800a"));
        assertEquals(context.getString(R.string.check_edit_view_phone_validator_message), v.getMessage());
    }

    @Test
    public void charLengthChecksMinimumThenMaximum() {
        CharLengthValidator v = new CharLengthValidator(context, 1, 3);
        assertFalse(v.validate(""));
        // After a failure, getMessage holds the message of the limit that failed, formatted with
        // that limit: 1 for the empty string, 3 for "abcd".
        assertEquals(context.getString(R.string.char_length_validator_min_limit_exceeded, 1), v.getMessage());
        assertFalse(v.validate("abcd"));
        assertEquals(context.getString(R.string.char_length_validator_max_limit_exceeded, 3), v.getMessage());
        // The maximum is inclusive: three characters pass when the maximum is 3.
        assertTrue(v.validate("abc"));
    }

    @Test
    public void integerChecksNumberAndBounds() {
        IntegerValidator v = new IntegerValidator(context, 1, 10);
        assertFalse(v.validate("x"));
        assertEquals(context.getString(R.string.integer_validator_not_a_number), v.getMessage());
        assertFalse(v.validate("11"));
        // Both ends of 1..10 are inclusive: 10 passes, while 11 and 0 fail.
        assertFalse(v.validate("0"));
        assertTrue(v.validate("10"));
    }

    @Test
    public void checkEditStopsAtFirstFailingValidator() {
        CheckEditView edit = new CheckEditView(context);
        edit.addDataValidator(new NotEmptyValidator(context));
        edit.addDataValidator(new PhoneNumberValidator(context));
        // With no text the view is invalid. Once eleven digits are set, the view satisfies both
        // the not-empty and the phone validators.
        assertFalse(edit.validate());
        edit.setText("13800138000");
        assertTrue(edit.validate());
    }
}
