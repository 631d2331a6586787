// Stand-in for HListView's it.sephiroth.android.library.widget.AdapterView (the library is not
// served here). Written from this app's caller (ImageFilterActivity).
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * A view that shows the items of an {@link Adapter} and reports item clicks to its
 * {@link OnItemClickListener}.
 *
 * @param <T> the adapter type
 */
public abstract class AdapterView<T extends Adapter> extends FrameLayout {

    public interface OnItemClickListener {
        /**
         * @param parent   the view the item was clicked in
         * @param view     the item's view
         * @param position the item's position in the adapter
         * @param id       the item's id ({@link Adapter#getItemId(int)})
         */
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener mOnItemClickListener;

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setAdapter(T adapter);

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** Tells the listener that an item was clicked; false when there is no listener. */
    protected boolean performItemClick(View view, int position, long id) {
        if (mOnItemClickListener == null) {
            return false;
        }
        playSoundEffect(SoundEffectConstants.CLICK);
        mOnItemClickListener.onItemClick(this, view, position, id);
        return true;
    }
}
