/*
 * Shows a title line with an optional left icon and right mark, plus a separate image toggled by
 * hasNews. The right-mark setters keep the title's other compound drawables and replace only the
 * right one.
 */
package com.jalralor.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.skel.res.Res;
import com.jalralor.skel.utils.ViewUtils;

public class TextNewsWidget extends Widget<TextNewsWidget> {

    ImageView newsImageView;
    private TextView mTitle = null;


    public TextNewsWidget(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        content(R.layout.widget_news);

        mTitle = (TextView) findViewById(R.id.title);
        newsImageView = (ImageView) findViewById(R.id.news_imageView);
    }

    public TextNewsWidget icon(int resId) {
        ViewUtils.setDrawableLeft(mTitle, resId);
        return this;
    }

    /**
     * Does nothing when is is false, leaving any earlier right mark in place.
     */
    public TextNewsWidget titleRightMarkIf(boolean is, int drawResId) {
        if (is && null != mTitle) {
            // getCompoundDrawables returns left, top, right and bottom in that order. Passing
            // d[0], d[1] and d[3] back keeps the left, top and bottom drawables, and only the
            // right slot changes.
            Drawable[] d = mTitle.getCompoundDrawables();
            mTitle.setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], Res.getDrawable(drawResId), d[3]);
        }
        return this;
    }

    public TextNewsWidget titleRightMark(int drawResId) {
        if (null != mTitle) {
            Drawable[] d = mTitle.getCompoundDrawables();
            mTitle.setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], Res.getDrawable(drawResId), d[3]);
        }
        return this;
    }

    public TextNewsWidget hint(CharSequence hint) {
        if (null != mTitle) {
            mTitle.setHint(hint);
        }
        return this;
    }

    public TextNewsWidget title(CharSequence clickable) {
        if (null != mTitle)
            mTitle.setText(clickable);
        return this;
    }

    public TextNewsWidget hasNews(boolean bool) {
        // GONE, unlike INVISIBLE, also frees the image's space in the layout.
        if (bool) {
            newsImageView.setVisibility(View.VISIBLE);
        } else {
            newsImageView.setVisibility(View.GONE);
        }
        return this;
    }
}
