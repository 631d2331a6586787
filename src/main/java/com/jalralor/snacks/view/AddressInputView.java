/*
 * Compound view with an address field, a delete icon and a tip banner that shows whether the typed
 * address is inside the service range. The subclass AddressInputView_ binds the three views by id
 * from address_input_view and then calls init, so the views are null until that happens.
 * setAddressState sets the banner's visibility, color and text from one of the three state
 * constants.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalralor.skel.res.Res;
import com.jalralor.skel.utils.ViewUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.entity.AddressInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * provides a help view while typing the address.
 */
@EViewGroup(R.layout.address_input_view)
public class AddressInputView extends RelativeLayout {
	@ViewById
	AutoCompleteTextView address_textView;
	@ViewById
	ImageView delete_imageView;
	@ViewById
	TextView tip_textView;
	/**
	 * STATE_NULL hides the tip and STAGE_COVARAGE shows it as in range; any other value shows the
	 * out-of-range message.
	 */
	public static final int STATE_NULL=0;
	public static final int STAGE_UNCOVARAGE=1;
	public static final int STAGE_COVARAGE=2;
	
	public int addressState;

	public AddressInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AddressInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AddressInputView(Context context) {
		super(context);
	}

	@AfterViews
	void init() {
		tip_textView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	public void setAddressInfo(AddressInfo ai) {

	}

	/**
	 * The views must be bound before this is called. Example: state 0 hides the tip but still sets
	 * the out-of-range color and text. Every call sets both of these, so a later visible state
	 * replaces them.
	 */
	public void setAddressState(int state) {
		addressState=state;
		if (state==STATE_NULL) {
			ViewUtils.invisible(tip_textView);
		}else{
			ViewUtils.visible(tip_textView);
		}
		if (state ==STAGE_COVARAGE) {
			tip_textView.setBackgroundColor(Res.getColor(R.color.address_ok));
			tip_textView.setText(Res.getString(R.string.address_ok_text));
		}else {
			tip_textView.setBackgroundColor(Res.getColor(R.color.address_error));
			tip_textView.setText(Res.getString(R.string.address_outof_range_text));
		}
	}
	
}
