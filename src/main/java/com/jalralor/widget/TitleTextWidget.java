/*
 * Lays out a title, a text line and a button vertically. Each is configured through chained
 * setters that are skipped when the view is missing. title and button also make their view
 * visible, and removeButton hides the button with GONE.
 */
package com.jalralor.widget;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

public class TitleTextWidget extends Widget<TitleTextWidget> {

    private TextView mTitle;
    private TextView mText;
    private Button mButton;

    public TitleTextWidget(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        content(R.layout.widget_title_text);

        mTitle = (TextView) findViewById(R.id.title);
        mText = (TextView) findViewById(R.id.text);
        mButton = (Button) findViewById(R.id.button);
    }

    public TitleTextWidget title(CharSequence title) {
        if (null != mTitle) {
            mTitle.setText(title);
            // The title is made visible when it is set, so a title hidden in the layout appears
            // only once text is given.
            mTitle.setVisibility(VISIBLE);
        }
        return this;
    }

    public TitleTextWidget titleRightMark(int drawResId) {
        if (null != mTitle) {
            // Unlike TextWidget's right mark, this clears the left, top and bottom drawables and
            // leaves only drawResId on the right; 0 means no drawable.
            mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawResId, 0);
        }
        return this;
    }

    public TitleTextWidget textRightMark(int drawResId) {
        if (null != mText) {
            mText.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawResId, 0);
        }
        return this;
    }

    public TitleTextWidget titleClick(OnClickListener listener) {
        if (null != mTitle) {
            mTitle.setOnClickListener(listener);
        }
        return this;
    }

    public TitleTextWidget text(CharSequence text) {
        if (null != mText)
            mText.setText(text);
        return this;
    }

    public TitleTextWidget hint(CharSequence hint) {
        if (null != mText) {
            mText.setHint(hint);
        }
        return this;
    }

    public TitleTextWidget textGravity(int gravity) {
        if (null != mText) {
            // Takes Gravity constants, for example Gravity.END | Gravity.CENTER_VERTICAL.
            mText.setGravity(gravity);
        }
        return this;
    }

    public TitleTextWidget textSize(int size) {
        if (null != mText) {
            // setTextSize with a plain number uses scaled pixels, so textSize(14) means 14sp.
            mText.setTextSize(size);
        }
        return this;
    }

    public TitleTextWidget button(CharSequence title) {
        if (null != mButton) {
            mButton.setText(title);
            mButton.setVisibility(VISIBLE);
        }
        return this;
    }

    public TitleTextWidget removeButton() {
        if (null != mButton) {
            // GONE removes the button from layout measurement as well as from view.
            mButton.setVisibility(GONE);
        }
        return this;
    }

    /**
     * 右边是按钮的控件
     * 仅在条件成立时设置并显示按钮
     */
    public TitleTextWidget buttonIf(boolean isHasButton, CharSequence title) {
        if (isHasButton) {
            button(title);
        }
        return this;
    }

    public TitleTextWidget buttonBg(int resId){
        if (null != mButton) {
            mButton.setBackgroundResource(resId);
        }
        return this;
    }

    public TitleTextWidget buttonClick(OnClickListener listener) {
        if (null != mButton) {
            mButton.setOnClickListener(listener);
        }
        return this;
    }

    public CharSequence getText() {
        // Returns an empty string instead of null when the text view is absent.
        return null != mText ? mText.getText() : "";
    }
}
