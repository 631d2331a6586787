/*
 * Shows a title with an optional secondary text and secondary icon, set through chained methods.
 * Every secondaryIcon overload ends in the Drawable version, which sets the image and its level
 * and then makes the icon visible. The right-mark methods replace only the right compound drawable
 * of the title or the secondary text.
 */
package com.jalralor.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.skel.res.Res;
import com.jalralor.skel.utils.ViewUtils;

public class TextWidget extends Widget<TextWidget> {

    private TextView mTitle = null;
    private TextView mSecondaryText = null;
    private ImageView mSecondaryIcon = null;

    public TextWidget(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        content(R.layout.widget_text);

        mTitle = (TextView) findViewById(R.id.text);
        mSecondaryText = (TextView) findViewById(R.id.secondary_text);
        mSecondaryIcon = (ImageView) findViewById(R.id.secondary_icon);
    }

    public TextWidget title(CharSequence title) {
        if (null != mTitle)
            mTitle.setText(title);
        return this;
    }

    public TextWidget icon(int resId) {
        ViewUtils.setDrawableLeft(mTitle, resId);
        return this;
    }

    public TextWidget secondaryText(CharSequence secondaryText) {
        ViewUtils.showTextIfNotEmpty(mSecondaryText, secondaryText);
        return this;
    }

    public TextWidget secondaryTextIf(boolean is, CharSequence secendaryText) {
        if (is)
            secondaryText(secendaryText);
        return this;
    }

    public TextWidget secondaryIcon(int resId) {
        // Passes level 0, so a level-list drawable shows its level-0 item.
        return secondaryIcon(resId, 0);
    }

    public TextWidget secondaryIconIf(boolean is, int resId) {
        // When is is false, the icon is left as it was rather than hidden.
        return is ? secondaryIcon(resId, 0) : this;
    }

    public TextWidget secondaryIcon(int resId, int level) {
        return secondaryIcon(Res.getDrawable(resId), level);
    }

    public TextWidget secondaryIcon(Drawable drawable, int level) {
        if (null != mSecondaryIcon) {
            mSecondaryIcon.setImageDrawable(drawable);
            // The level selects the item of a LevelListDrawable; for example, level 2 shows the
            // entry whose range covers 2.
            mSecondaryIcon.setImageLevel(level);
            ViewUtils.visible(mSecondaryIcon);
        }
        return this;
    }

    public TextWidget titleRightMark(int drawResId) {
        if (null != mTitle) {
            // Indexes 0, 1 and 3 keep the left, top and bottom drawables; only the right one is
            // replaced.
            Drawable[] d = mTitle.getCompoundDrawables();
            mTitle.setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], Res.getDrawable(drawResId), d[3]);
        }
        return this;
    }

    public TextWidget textRightMark(int drawResId) {
        // Falls back to the title's right mark when the layout has no secondary text view, so the
        // mark is still shown.
        if (null != mSecondaryText) {
            Drawable[] d = mSecondaryText.getCompoundDrawables();
            mSecondaryText.setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], Res.getDrawable(drawResId), d[3]);
        } else {
            titleRightMark(drawResId);
        }
        return this;
    }
}
