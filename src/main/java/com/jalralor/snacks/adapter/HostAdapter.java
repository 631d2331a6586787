/*
 * Drives a side menu whose labels come from the host_array string resource. Each position is
 * paired with a fixed icon and an on/off new-message flag. Callers set or clear a flag by position
 * through addNewMessage and removeNewMessage, each of which refreshes the list, and hasNewMessage
 * reports whether any flag is on. getView styles each row by its label: labels equal to certain
 * HostFragment constants get a group header and a top, bottom or middle background. The last row
 * shows the version string followed by the app's version name instead of its label.
 */
package com.jalralor.snacks.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralor.skel.app.App;
import com.jalralor.skel.res.Res;
import com.jalralor.snacks.R;
import com.jalralor.snacks.fragment.HostFragment;
import com.jalralor.skel.utils.FontUtils;

public class HostAdapter extends PinBaseAdapter<String> {

	/**
	 * Icons are indexed by position because getView reads mResId[position], so the menu array must
	 * not have more entries than this one.
	 */
	int[] mResId = new int[] { R.drawable.left_order, R.drawable.left_coupon,
			R.drawable.left_collect, R.drawable.left_message,
			R.drawable.left_notify, // 通知
			R.drawable.left_suggest, R.drawable.left_share, // 分享
			R.drawable.left_help, R.drawable.left_service,
			R.drawable.left_version };

	/**
	 * One flag per position, where 1 shows the new-message marker. addNewMessage and
	 * removeNewMessage take a position from 0 to 9 and throw on any other index.
	 */
	private int[] mNewMessageFlag = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	public HostAdapter() {
		super(R.layout.item_side_menu, Res.getStringArray(R.array.host_array));
	}

	public void addNewMessage(int newMessageTage) {
		mNewMessageFlag[newMessageTage] = 1;
		notifyDataSetChanged();
	}

	public void removeNewMessage(int newMessageTage) {
		mNewMessageFlag[newMessageTage] = 0;
		notifyDataSetChanged();
	}

	public boolean hasNewMessage() {
		boolean is = false;
		for (int i = 0; i < mNewMessageFlag.length; i++) {
			if (mNewMessageFlag[i] == 1) {
				is = true;
				break;
			}
		}
		return is;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_side_menu, null);
		}

		TextView itemSideMenuTextView = (TextView) convertView
				.findViewById(R.id.item_text);
		final View itemGroup = convertView.findViewById(R.id.item_group);
		final View itemBg = convertView.findViewById(R.id.item_host_bg);
		final View itemDivider = convertView
				.findViewById(R.id.item_host_divider);
		// Hidden first so that a recycled row which showed a group header does not keep it; only
		// the message and suggest rows turn it back on.
		itemGroup.setVisibility(View.GONE);
		final View itemNewMessage = convertView
				.findViewById(R.id.item_new_message);
		if (mNewMessageFlag[position] > 0) {
			itemNewMessage.setVisibility(View.VISIBLE);
		} else {
			itemNewMessage.setVisibility(View.INVISIBLE);
		}

		String name = getItem(position);

		// The last position is matched by index, not by label, so whatever entry ends the array is
		// shown as the version row.
		if (position == getCount() - 1) { // 版本号
			itemSideMenuTextView.setText(Res.getString(R.string.version)
					+ App.get().getVersionName());
		} else {
			itemSideMenuTextView.setText(name);
		}

		itemSideMenuTextView.setCompoundDrawablesWithIntrinsicBounds(
				mResId[position], 0, 0, 0);

		// 分组
		if (TextUtils.equals(name, HostFragment.POSITION_MESSAGE)
				|| TextUtils.equals(name, HostFragment.POSITION_SUGGEST)) {
			itemGroup.setVisibility(View.VISIBLE);
		}

		// 设置背景和分割线
		if (TextUtils.equals(name, HostFragment.POSITION_ORDERS)
				|| TextUtils.equals(name, HostFragment.POSITION_MESSAGE)
				|| TextUtils.equals(name, HostFragment.POSITION_SUGGEST)) {
			itemBg.setBackgroundResource(R.drawable.login_up_select);
		} else if (TextUtils.equals(name, HostFragment.POSITION_FAVORITE)
				|| TextUtils.equals(name, HostFragment.POSITION_ALERT)
				|| TextUtils.equals(name, HostFragment.POSITION_VERSION)) {
			itemBg.setBackgroundResource(R.drawable.login_down_select);
			itemDivider.setVisibility(View.GONE);
		} else {
			itemBg.setBackgroundResource(R.drawable.login_middle_select);
		}
		FontUtils.applyTo(convertView);

		return convertView;
	}
}
