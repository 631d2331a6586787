/*
 * Shows a titled RatingBar with a caption that follows the rating. On each change, the caption is
 * looked up in the array given to bindData, at index stars minus one. getLevel reports the rating
 * as whole stars.
 */
package com.jalralor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RatingBar;
import android.widget.TextView;

public class RatingBarWidget extends Widget<RatingBarWidget> {

    /**
     * Package-private and may be null. While it is null, rating changes leave the caption
     * unchanged.
     */
    String[] ratingDesp;
    private TextView mTitle;
    private TextView mRatingDesp;
    private RatingBar mRatingbar;

    public RatingBarWidget(Context context) {
        super(context);
        init(context);
    }


    public RatingBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public RatingBarWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    private void init(Context context) {
        setOrientation(VERTICAL);

        content(R.layout.widget_ratingbar);

        mTitle = (TextView) findViewById(R.id.title);
        mRatingbar = (RatingBar) findViewById(R.id.rattingbar);
        mRatingDesp = (TextView) findViewById(R.id.ratingdesp);

        mRatingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                Log.d("result", "rating = " + rating);
                // A rating of 3.0 gives level 2, which shows the third label. A rating of 0 gives
                // -1 and, like any level past the end of the array, keeps the old caption.
                // Fractions truncate toward zero, so 2.5 gives level 1.
                int level = (int) (ratingBar.getRating() - 1);
                if (ratingDesp != null && level >= 0 && level < ratingDesp.length) {
                    mRatingDesp.setText(ratingDesp[level]);
                }
            }
        });
    }


    public RatingBarWidget title(String title) {
        if (null != mTitle)
            mTitle.setText(title);
        return this;
    }

    public RatingBarWidget bindData(String[] datas) {
        // Only stores the array; the caption updates on the next rating change, not at once.
        ratingDesp = datas;
        return this;
    }

    public boolean checked() {
        return mRatingbar.getRating() == 0;
    }

    public int getLevel() {
        return (int) (mRatingbar.getRating());
    }
}
