/*
 * Wraps a Spinner that lists DataItem labels and can show an optional hint as the first entry with
 * id -1. A listener records the chosen item's id, which getSelectedId returns. setSelectedId does
 * the reverse, using the adapter to map an id back to a position. The adapter reports each item's
 * DataItem id in place of its position.
 */
package com.jalralor.widget.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.jalralor.skel.utils.StringUtils;
import com.jalralor.widget.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个简单的Spinner封装
 */
public class ChoiceTextView extends Spinner {

    private CharSequence mHint = null;
    /**
     * -1 stands for no selection and is also the hint's id, so choosing the hint reads as nothing
     * selected.
     */
    private long mSelectedId = -1;

    public ChoiceTextView(Context context) {
        super(context);
        init(context);
    }

    public ChoiceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(final Context context) {
        //点击时屏蔽输入法
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputMethodManager = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Returning false lets the Spinner still handle the touch and open its list.
                inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
                return false;
            }
        });

        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // l comes from ChoiceAdapter.getItemId, so this stores the DataItem id, not the
                // position.
                mSelectedId = l;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                mSelectedId = -1;
            }
        });

        setGravity(Gravity.START);

    }

    public void setHint(CharSequence hint) {
        mHint = hint;
        // Rebuilds the adapter with no items, so any earlier list is dropped; call this before
        // setTextList.
        setTextListWithHint(null);
    }

    public void setTextList(List<DataItem> itemList) {
        setTextListWithHint(itemList);
    }

    private void setTextListWithHint(List<DataItem> itemList) {

        // 先把hint加进去
        if(StringUtils.isNotEmpty(mHint)) {
            // A new list is built, so the caller's list is not changed. Example: hint "Choose"
            // with items of id 5 and 7 gives positions 0 (-1), 1 (5) and 2 (7).
            List<DataItem> attachList = new ArrayList<DataItem>();
            attachList.add(new DataItem(-1, mHint));

            if(itemList != null) {
                attachList.addAll(itemList);
            }

            itemList = attachList;
        }

        ChoiceAdapter adapter = new ChoiceAdapter(getContext(),
                itemList != null ? itemList : new ArrayList<DataItem>());
        setAdapter(adapter);
    }

    public void setSelectedId(long id){
        // Needs an adapter already set by setHint or setTextList.
        ChoiceAdapter adapter = (ChoiceAdapter) getAdapter();
        long position = adapter.getPositionByItemId(id);

        // An unknown id leaves the selection as it is; with duplicate ids the first position wins.
        if(position >= 0) {
            setSelection((int)position);
        }
    }

    public long getSelectedId(){
        return mSelectedId;
    }

    private static class ChoiceAdapter extends ArrayAdapter<DataItem> {

        public ChoiceAdapter(Context context, List<DataItem> dataList) {
            super(context, R.layout.choice_text_view_spinner_item, dataList);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).id;
        }

        public long getPositionByItemId(long itemId) {
            for(int i=0;i<getCount();i++) {
                DataItem item = getItem(i);

                if(item.id == itemId) {
                    return i;
                }
            }

            return -1;
        }
    }

    public final static class DataItem{
        CharSequence text;
        long id;

        public DataItem(long id, CharSequence text) {
            this.id = id;
            this.text = text;

        }

        @Override
        public String toString() {
            // ArrayAdapter uses toString as the row label, so null or empty text shows as blank.
            return TextUtils.isEmpty(text) ? "" : text.toString();
        }
    }
}
