/*
 * A Spinner whose entries are DataItem objects shown by their text, used like a pick-one text
 * field. setTextList installs a ChoiceAdapter over the list; after that, setSelection(DataItem)
 * and the adapter's ids map selections back to each item's id. Every touch first hides the soft
 * keyboard.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.jalralor.snacks.R;

import java.util.List;

/**
 * 可供选择的TextView，类似于Spinner,但是以TextView的形态显示
 */
public class ChoiceTextView extends Spinner {

    public ChoiceTextView(Context context) {
        super(context);
        init(context);
    }

    public ChoiceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(final Context context) {

        // Hides the keyboard on each touch event and returns false so the Spinner still handles
        // the touch and opens its list.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
                return false;
            }
        });
    }

    /**
     * 设置可供用户选择的文本内容信息
     *
     * @param dataList 要选择的内容列表
     */
    public void setTextList(List<DataItem> dataList) {
        // 配置Adapter
        ChoiceAdapter adapter = new ChoiceAdapter(getContext(), dataList);
        setAdapter(adapter);
    }

    /**
     * 设置选择的文本内容
     *
     * @param dataItem 选择的文本内容
     */
    public void setSelection(DataItem dataItem) {
        // setTextList must have run first so that the adapter is a ChoiceAdapter. getPosition
        // matches with equals, which DataItem does not override, so only the same instance that
        // was passed to setTextList is found; any other object gives position -1.
        ChoiceAdapter adapter = (ChoiceAdapter) getAdapter();
        setSelection(adapter.getPosition(dataItem));
    }

    private static class ChoiceAdapter extends ArrayAdapter<DataItem> {

        public ChoiceAdapter(Context context, List<DataItem> dataList) {
            super(context, R.layout.choice_text_view_spinner_item, dataList);
        }

        @Override
        public long getItemId(int position) {
            // Reports the DataItem's own id instead of its position, so getSelectedItemId returns
            // that id.
            return getItem(position).id;
        }
    }

    public final static class DataItem {
        long id;
        CharSequence text;

        public DataItem(long id, CharSequence text) {
            this.id = id;
            this.text = text;
        }

        @Override
        public String toString() {
            // ArrayAdapter shows each item through toString, so null or empty text shows as an
            // empty row.
            return TextUtils.isEmpty(text)?"":text.toString();
        }
    }
}
