// Stand-in for CardsUI's com.fima.cardsui.objects.RecyclableCard (the library is not served here).
// Written from this app's caller (CouponCard) and CardUI's needs.
package com.fima.cardsui.objects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A card whose view is inflated from {@link #getCardLayoutId()} and filled by
 * {@link #applyTo(View)}; a view made for an earlier card with the same layout is filled again
 * rather than inflated anew (see {@link #getView(Context, View)}).
 */
public abstract class RecyclableCard {

    protected String title;
    protected String desc;
    /** A drawable resource the card shows. */
    protected int image;

    public RecyclableCard(String title, String desc, int image) {
        this.title = title;
        this.desc = desc;
        this.image = image;
    }

    protected abstract int getCardLayoutId();

    /** Fills the card's views (the inflated {@link #getCardLayoutId()}) from this card. */
    protected abstract void applyTo(View convertView);

    /**
     * The card's view for a list. The card's layout sits in a frame of this class, tagged with
     * the layout id, so a recycled view (convertView: one this method returned before, for any
     * card, or null) is filled again only when it holds the same layout; otherwise the layout is
     * inflated anew.
     */
    public View getView(Context context, View convertView) {
        Integer layoutId = getCardLayoutId();
        FrameLayout frame;
        View cardView;
        if (convertView instanceof FrameLayout && layoutId.equals(convertView.getTag())) {
            frame = (FrameLayout) convertView;
            cardView = frame.getChildAt(0);
        } else {
            frame = new FrameLayout(context);
            frame.setTag(layoutId);
            cardView = LayoutInflater.from(context).inflate(layoutId, frame, false);
            frame.addView(cardView);
        }
        applyTo(cardView);
        return frame;
    }
}
