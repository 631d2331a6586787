/*
 * Shows a title above a CheckEditView input. Chained setters cover title, text, hint, input type
 * and validators, and getText reads the current text. Each setter is skipped when its view is
 * missing from the layout.
 */
package com.jalralor.widget;

import android.content.Context;
import android.widget.TextView;

import com.jalralor.libs.view.checkedit.CheckEditView;
import com.jalralor.libs.view.checkedit.Validator;

public class InputWidget extends Widget<InputWidget> {

    private TextView mTitle;
    private CheckEditView mText;

    public InputWidget(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        content(R.layout.widget_input);

        mTitle = (TextView) findViewById(R.id.title);
        mText = (CheckEditView) findViewById(R.id.text);

    }


    public InputWidget title(CharSequence title) {
        if (null != mTitle)
            mTitle.setText(title);
        return this;
    }

    public InputWidget text(CharSequence text) {
        if (null != mText)
            mText.setText(text);
        return this;
    }

    public InputWidget hint(CharSequence hint) {
        if (null != mText)
            mText.setHint(hint);
        return this;
    }

    /**
     * Takes the InputType flag bits that TextView.setInputType accepts, for example
     * TYPE_CLASS_NUMBER.
     */
    public InputWidget inputtype(int inputtype) {
        if (null != mText)
            mText.setInputType(inputtype);
        return this;
    }

    public InputWidget validator(Validator validator) {
        if (null != mText)
            mText.addDataValidator(validator);
        return this;
    }

    public CharSequence getText() {
        // Returns an empty string rather than null when the input view is absent, so callers can
        // use the result directly.
        return null != mText ? mText.getText() : "";
    }

}
