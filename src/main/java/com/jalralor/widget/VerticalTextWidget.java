/*
 * Shows a title with a secondary text, a secondary icon and a left icon from the
 * widget_vertical_title_text layout. All secondaryIcon overloads end in the Drawable version,
 * which sets the image and level and then shows the icon. lefticon likewise shows the left icon
 * once it has an image.
 */
package com.jalralor.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.skel.res.Res;
import com.jalralor.skel.utils.ViewUtils;

public class VerticalTextWidget extends Widget<VerticalTextWidget> {

    private TextView mTitle = null;
    private TextView mSecondaryText = null;
    private ImageView mSecondaryIcon = null;
    private ImageView leftIcon = null;

    public VerticalTextWidget(Context context) {
        super(context);

        init(context);
    }

    private void init(Context context) {
        content(R.layout.widget_vertical_title_text);

        mTitle = (TextView) findViewById(R.id.text);
        mSecondaryText = (TextView) findViewById(R.id.secondary_text);
        mSecondaryIcon = (ImageView) findViewById(R.id.secondary_icon);
        leftIcon = (ImageView) findViewById(R.id.left_icon);
    }

    public VerticalTextWidget title(CharSequence title) {
        if (null != mTitle)
            mTitle.setText(title);
        return this;
    }

    public VerticalTextWidget lefticon(int drawResId){
        if(null !=leftIcon){
            leftIcon.setImageResource(drawResId);
            // Made visible only after an image is set, so a left icon that is never set stays as
            // the layout declares it.
            ViewUtils.visible(leftIcon);
        }
        return this;

    }

    public VerticalTextWidget secondaryText(CharSequence secondaryText) {
        ViewUtils.showTextIfNotEmpty(mSecondaryText, secondaryText);
        return this;
    }

    public VerticalTextWidget secondaryTextIf(boolean is, CharSequence secendaryText) {
        if (is)
            secondaryText(secendaryText);
        return this;
    }

    public VerticalTextWidget secondaryIcon(int resId) {
        return secondaryIcon(resId, 0);
    }

    public VerticalTextWidget secondaryIcon(int resId, int level) {
        // resId is turned into a Drawable by Res.getDrawable before the shared overload runs.
        return secondaryIcon(Res.getDrawable(resId), level);
    }

    public VerticalTextWidget secondaryIcon(Drawable drawable, int level) {
        if (null != mSecondaryIcon) {
            mSecondaryIcon.setImageDrawable(drawable);
            mSecondaryIcon.setImageLevel(level);
            ViewUtils.visible(mSecondaryIcon);
        }
        return this;
    }

    public VerticalTextWidget titleRightMark(int drawResId) {
        if (null != mTitle) {
            // Replaces all four compound drawables: left, top and bottom become empty, and only
            // the right shows drawResId.
            mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawResId, 0);
        }
        return this;
    }

    public VerticalTextWidget textColor(int color){
            // Has no null check, unlike title, so mTitle must have been found by init. The color
            // is an ARGB int such as 0xFF888888, not a resource id.
            mTitle.setTextColor(color);
        return this;
    }
    public VerticalTextWidget secendtextColor(int color){
        // Also unchecked, and it likewise takes an ARGB color value rather than an R.color id.
        mSecondaryText.setTextColor(color);
        return this;
    }
}
