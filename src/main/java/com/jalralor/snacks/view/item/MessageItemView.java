/*
 * Message list row that shows a message's title and creation date and marks unread messages with
 * an icon. bindData fills all three views from a MessageInfo.
 */
package com.jalralor.snacks.view.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.skel.adapter.ViewBinder;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.MessageInfo;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_message)
public class MessageItemView extends LinearLayout implements ViewBinder<MessageInfo> {

    @ViewById(R.id.title)
    TextView mTitle;
    @ViewById(R.id.date)
    TextView mDate;
    @ViewById(R.id.unread_image)
    ImageView readImageView;

    public MessageItemView(Context context) {
        super(context);
    }

    public MessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bindData(MessageInfo data) {
        mTitle.setText(data.title);
        // createOn is shown as stored, without any date formatting.
        mDate.setText(data.createOn);
        // Only unread == 0 hides the icon; any other value, negatives included, shows it. Both
        // branches set the visibility, so a reused row never keeps the previous message's state.
        if (data.unread == 0) {
            readImageView.setVisibility(View.GONE);
        } else {
            readImageView.setVisibility(View.VISIBLE);
        }
    }
}
