// Stand-in for CardsUI's com.fima.cardsui.views.CardUI (the library is not served here). Written
// from this app's caller (CouponActivity) and its layout.
package com.fima.cardsui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.fima.cardsui.objects.RecyclableCard;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling list of cards, one below the other with a gap between them. Cards are added with
 * {@link #addCardToLastStack(RecyclableCard)} and shown by {@link #refresh()}.
 */
public class CardUI extends FrameLayout {

    private static final int CARD_SPACING_DP = 8;

    private final List<RecyclableCard> mCards = new ArrayList<RecyclableCard>();
    private final CardAdapter mAdapter = new CardAdapter();
    private final int mSpacing;

    public CardUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = Math.round(CARD_SPACING_DP * getResources().getDisplayMetrics().density);
        ListView listView = new ListView(context);
        listView.setDivider(null);
        listView.setSelector(android.R.color.transparent);
        listView.setPadding(0, mSpacing / 2, 0, mSpacing / 2);
        listView.setClipToPadding(false);
        listView.setAdapter(mAdapter);
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Removes every card; the list shows it on the next {@link #refresh()}. */
    public void clearCards() {
        mCards.clear();
    }

    /**
     * Adds a card after the others (the list has a single stack, so the last stack is the whole
     * list); it shows on the next {@link #refresh()}.
     */
    public void addCardToLastStack(RecyclableCard card) {
        mCards.add(card);
    }

    /** Shows the cards as they are now. */
    public void refresh() {
        mAdapter.notifyDataSetChanged();
    }

    private class CardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCards.size();
        }

        @Override
        public RecyclableCard getItem(int position) {
            return mCards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = getItem(position).getView(parent.getContext(), convertView);
            view.setPadding(mSpacing, mSpacing / 2, mSpacing, mSpacing / 2);
            return view;
        }
    }
}
