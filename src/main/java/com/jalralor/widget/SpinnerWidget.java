/*
 * Shows a title above a ChoiceTextView whose items come from an async load started through the
 * inherited asyncLoader. On success the list is set and the item with mDefaultSelectedId is
 * selected. On failure, one placeholder item with id -1 replaces the list. The selection listener
 * keeps mDefaultSelectedId current, so defaultSelectedId must be set before the load finishes to
 * take effect.
 */
package com.jalralor.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalralor.skel.res.Res;
import com.jalralor.skel.utils.ViewUtils;
import com.jalralor.widget.view.ChoiceTextView;

import java.util.Arrays;
import java.util.List;

public class SpinnerWidget extends AsyncLoadWidget<SpinnerWidget, List<ChoiceTextView.DataItem>> {

    private TextView mTitle;
    private ChoiceTextView mText;

    /**
     * -1 means no preset choice. It is the value setSelectedId receives after a load unless a
     * selection or defaultSelectedId has changed it.
     */
    private long mDefaultSelectedId = -1;

    public SpinnerWidget(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        content(R.layout.widget_spinner);

        mTitle = (TextView) findViewById(R.id.title);
        mText = (ChoiceTextView) findViewById(R.id.text);

        //根据自定义spinner的布局进行微调
        ViewUtils.setLeftMargin(mText, -2 * Res.getDimensionPixelSize(R.dimen.spinner_horizontal_padding));
        ViewUtils.setLeftPaddingResId(mText, R.dimen.spinner_horizontal_padding);

        mText.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Stores the selected item id so a reload reselects the same item.
                mDefaultSelectedId = id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    public SpinnerWidget title(CharSequence title) {
        if (null != mTitle)
            mTitle.setText(title);
        return this;
    }

    public SpinnerWidget hint(CharSequence hint) {
        if (null != mText)
            mText.setHint(hint);
        return this;
    }

    public SpinnerWidget defaultSelectedId(long defaultSelectedId) {
        mDefaultSelectedId = defaultSelectedId;
        return this;
    }

    public long getSelectedId() {
        // -1 means no choice view is present. The row id is read from the spinner itself, because
        // the listener set in init replaces the one ChoiceTextView tracks its selection with.
        return null != mText ? mText.getSelectedItemId() : -1;
    }

    public String getSelectedText() {
        // The text is the item's toString(), so what callers get depends on how the item type
        // implements it.
        Object item = mText.getSelectedItem();
        return item.toString();
    }

    @Override
    protected void onDataLoadStarted() {
        super.onDataLoadStarted();
    }

    @Override
    public void onDataLoadSucceed(List<ChoiceTextView.DataItem> loadedData) {
        super.onDataLoadSucceed(loadedData);
        mText.setTextList(loadedData);
        // Runs after setTextList so the id is matched against the newly loaded items.
        mText.setSelectedId(mDefaultSelectedId);
    }

    @Override
    protected void onDataLoadFailed(Throwable e) {
        super.onDataLoadFailed(e);
        mText.setTextList(Arrays.asList(new ChoiceTextView.DataItem(-1L, "<数据加载失败>")));
    }
}
