/*
 * Lists MessageInfo rows, each with a title, its creation time and a new-message badge. The
 * LocalInfoPref_ newMessageId preference holds message ids joined by '-'. The adapter splits it
 * into mIds when it is built and again on every notifyDataSetChanged. getView shows the badge only
 * for messages whose newsId is not among those ids.
 */
package com.jalralor.snacks.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.skel.app.App;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.MessageInfo;
import com.jalralor.snacks.pref.LocalInfoPref_;
import com.jalralor.skel.utils.FontUtils;

import java.util.List;

public class MessageListAdapter extends PinBaseAdapter<MessageInfo> {

	String[] mIds;
	LocalInfoPref_ localInfoPref = new LocalInfoPref_(App.get());

	public MessageListAdapter(List<MessageInfo> orderInfoList) {
		super(R.layout.item_coupon_list, orderInfoList);
		mIds = localInfoPref.newMessageId().get().split("-");
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Re-splitting here lets rows rebound after this call see ids saved to the preference
		// since the adapter was built.
		mIds = localInfoPref.newMessageId().get().split("-");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.item_message_list, null);
			holder = new ViewHolder();

			holder.itemCouponListNameTextView = (TextView) convertView
					.findViewById(R.id.item_message_name);
			holder.itemCouponListDateTextView = (TextView) convertView
					.findViewById(R.id.item_message_data);
			holder.itemNewMessage = (ImageView) convertView
					.findViewById(R.id.item_message_list_new);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MessageInfo messageInfo = getItem(position);
		holder.itemCouponListNameTextView.setText(messageInfo.title);
		holder.itemCouponListDateTextView.setText(messageInfo.createOn);

		boolean showNew = true;
		// Compares as strings: with a stored value of "3-7", a message with newsId 7 has its badge
		// hidden and one with newsId 5 shows it.
		for (String id : mIds) {

			if (TextUtils.equals(id, String.valueOf(messageInfo.newsId))) {
				showNew = false;
				break;
			}
		}

		if (showNew) {
			holder.itemNewMessage.setVisibility(View.VISIBLE);
		} else {
			holder.itemNewMessage.setVisibility(View.GONE);
		}

		FontUtils.applyTo(convertView);
		return convertView;
	}

	private static class ViewHolder {

		TextView itemCouponListNameTextView;
		TextView itemCouponListDateTextView;
		ImageView itemNewMessage;
	}

}
