/*
 * Address card with a line for name and phone, a line for the address, and an optional edit icon.
 * The constructor looks up the views once from item_address. putData fills the text and keeps the
 * AddressInfo for getInfo. A tap on the icon goes to the OnEditClick listener if one is set.
 * hasEdit and putData return the view for chaining.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.AddressInfo;
import com.jalralor.widget.GroupWidget;
import com.jalralor.widget.Widget;

/**
 * provides a default view for displaying an address.
 */
public class AddressView extends Widget<GroupWidget> {
	private TextView mNameTextView;
	private TextView mAddressTextView;
	private ImageView mEditImageView;
	private OnEditClick mLisner;
	private boolean isEdit;

	public AddressView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		content(R.layout.item_address);
		mNameTextView = (TextView) findViewById(R.id.name_textview);
		mAddressTextView = (TextView) findViewById(R.id.address_textView);
		mEditImageView = (ImageView) findViewById(R.id.edit_address_imageView);
		mEditImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps made before setmLisner is called are ignored.
				if (mLisner != null) {
					mLisner.onEditClicked();
				}

			}
		});

	}

	public static AddressView build(Context context) {
		AddressView instance = new AddressView(context);
		instance.onFinishInflate();
		return instance;
	}

	public AddressView hasEdit(boolean hasEdit) {
		if (hasEdit) {
			mEditImageView.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the icon gives up its space in the layout.
			mEditImageView.setVisibility(View.GONE);
		}
		return this;
	}

	AddressInfo info;

	public AddressView putData(AddressInfo addressInfo) {
		info = addressInfo;
		// addressInfo must be non-null; the name and mobile are joined by two spaces.
		mNameTextView.setText(addressInfo.name + "  " + addressInfo.mobile);
		mAddressTextView.setText(addressInfo.address);
		return this;
	}

	public interface OnEditClick {
		public void onEditClicked();
	}

	public void setmLisner(OnEditClick mLisner) {
		this.mLisner = mLisner;
	}

	public AddressInfo getInfo() {
		return info;
	}

	/**
	 * Replaces only the stored object; the text on screen stays as the last putData left it.
	 */
	public void setInfo(AddressInfo info) {
		this.info = info;
	}
}
