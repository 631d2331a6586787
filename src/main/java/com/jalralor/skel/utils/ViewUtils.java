package com.jalralor.skel.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.res.Res;

/**
 * Small view helpers. Null views are skipped.
 */
public class ViewUtils {

    public static void visible(View... views) {
        setVisibility(View.VISIBLE, views);
    }

    public static void invisible(View... views) {
        setVisibility(View.INVISIBLE, views);
    }

    public static void gone(View... views) {
        setVisibility(View.GONE, views);
    }

    /**
     * VISIBLE when visible is true, else INVISIBLE (the views keep their space).
     */
    public static void visibleIf(boolean visible, View... views) {
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE, views);
    }

    /**
     * VISIBLE when show is true, else GONE (the views leave the layout).
     */
    public static void showIf(boolean show, View... views) {
        setVisibility(show ? View.VISIBLE : View.GONE, views);
    }

    /**
     * Callers also switch views from @Background work (a progress while a request runs), so off
     * the main thread the change is posted to it, in call order.
     */
    private static void setVisibility(final int visibility, final View... views) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    setVisibility(visibility, views);
                }
            });
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Sets the text and shows the view, or hides it (GONE) when text is empty.
     */
    public static void showTextIfNotEmpty(TextView view, CharSequence text) {
        if (view == null) return;
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void setTopMargin(View view, int margin) {
        of(view).topMargin(margin).commit();
    }

    public static void setLeftMargin(View view, int margin) {
        of(view).leftMargin(margin).commit();
    }

    public static void setBottomPadding(View view, int padding) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), padding);
    }

    public static void setHorizontalPaddingResId(View view, int dimenResId) {
        int padding = Res.getDimensionPixelSize(dimenResId);
        view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
    }

    public static void setTopPaddingResId(View view, int dimenResId) {
        view.setPadding(view.getPaddingLeft(), Res.getDimensionPixelSize(dimenResId),
                view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setLeftPaddingResId(View view, int dimenResId) {
        view.setPadding(Res.getDimensionPixelSize(dimenResId), view.getPaddingTop(),
                view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    /**
     * Replaces the left compound drawable and keeps the other three; 0 removes it.
     */
    public static void setDrawableLeft(TextView view, int drawableResId) {
        Drawable[] d = view.getCompoundDrawables();
        Drawable left = drawableResId != 0 ? Res.getDrawable(drawableResId) : null;
        view.setCompoundDrawablesWithIntrinsicBounds(left, d[1], d[2], d[3]);
    }

    /**
     * Keeps the view registered with the event bus while it is attached to a window, so its
     * onEvent* methods run only then and the bus never holds a detached view.
     */
    public static void setEventAware(View view) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                EventBusUtils.register(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventBusUtils.unregister(v);
            }
        });
        if (view.isAttachedToWindow()) {
            EventBusUtils.register(view);
        }
    }

    /**
     * Collects layout changes for one view; commit() applies them.
     */
    public static LayoutEditor of(View view) {
        return new LayoutEditor(view);
    }

    public static class LayoutEditor {
        private final View mView;
        private Integer mTopMargin;
        private Integer mLeftMargin;
        private Integer mRightMargin;

        LayoutEditor(View view) {
            mView = view;
        }

        private LayoutEditor topMargin(int pixels) {
            mTopMargin = pixels;
            return this;
        }

        public LayoutEditor topMarginResId(int dimenResId) {
            return topMargin(Res.getDimensionPixelSize(dimenResId));
        }

        public LayoutEditor leftMargin(int pixels) {
            mLeftMargin = pixels;
            return this;
        }

        public LayoutEditor rightMargin(int pixels) {
            mRightMargin = pixels;
            return this;
        }

        /**
         * A view not yet added to a parent gets margin params (MATCH_PARENT x WRAP_CONTENT) that
         * the parent adopts when it is added.
         */
        public void commit() {
            ViewGroup.LayoutParams params = mView.getLayoutParams();
            ViewGroup.MarginLayoutParams lp;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                lp = (ViewGroup.MarginLayoutParams) params;
            } else if (params != null) {
                lp = new ViewGroup.MarginLayoutParams(params);
            } else {
                lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            if (mTopMargin != null) lp.topMargin = mTopMargin;
            if (mLeftMargin != null) lp.leftMargin = mLeftMargin;
            if (mRightMargin != null) lp.rightMargin = mRightMargin;
            mView.setLayoutParams(lp);
        }
    }
}
