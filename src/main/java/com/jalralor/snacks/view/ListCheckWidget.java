/*
 * Radio list for choosing a payment method. The group's change listener maps the checked button to
 * a numeric pay type through getPayType and hands it to the optional OnPayTypeChange callback. The
 * chained setters set the text colour, hide options, preselect a method or clear the choice.
 */
package com.jalralor.snacks.view;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalralor.snacks.R;
import com.jalralor.widget.Widget;

public class ListCheckWidget extends Widget<ListCheckWidget> {

    RadioGroup group;
    RadioButton weichat_radio, crash_radio, alipay_radio, wallet_radio;
    OnPayTypeChange onPayTypeChange;

    public ListCheckWidget(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        content(R.layout.widget_radiolist);
        group = (RadioGroup) findViewById(R.id.radiogroup);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Fires for every check change, including setChecked calls from defaultChecked and
                // clearing by checkNothing, so a listener set earlier hears those too.
                if (onPayTypeChange != null) {
                    onPayTypeChange.onChange(getPayType());
                }
            }
        });
        weichat_radio = (RadioButton) findViewById(R.id.weichat_radio);

        crash_radio = (RadioButton) findViewById(R.id.crash_radio);

        alipay_radio = (RadioButton) findViewById(R.id.alipay_radio);

        wallet_radio = (RadioButton) findViewById(R.id.wallet_radio);
    }

    /**
     * 1货到付款,2支付宝,4微信
     */
    public int getPayType() {
        int paytype;
        // Anything other than WeChat or Alipay maps to 1, including crash_radio, wallet_radio or
        // no selection at all (-1).
        switch (group.getCheckedRadioButtonId()) {
            case R.id.weichat_radio:
                paytype = 4;
                break;
            case R.id.alipay_radio:
                paytype = 2;
                break;
            default:
                paytype = 1;
                break;
        }
        return paytype;
    }

    public ListCheckWidget childColor(int color) {
        for (int i = 0; i < group.getChildCount(); i++) {
            // Skips children that are not RadioButtons, so other views in the group keep their
            // colour.
            if (!(group.getChildAt(i) instanceof RadioButton)) {
                continue;
            }
            RadioButton radioButton = (RadioButton) group.getChildAt(i);
            radioButton.setTextColor(color);
        }
        return this;
    }

    public ListCheckWidget onPayTypeChange(OnPayTypeChange onPayTypeChange) {
        this.onPayTypeChange = onPayTypeChange;
        return this;
    }

    public ListCheckWidget wechatEnable(boolean isEnable) {
        // Passing true never shows a hidden button again; only false has an effect.
        if (!isEnable) {
            weichat_radio.setVisibility(GONE);
        }
        return this;
    }

    public ListCheckWidget crashEnable(boolean isEnable) {
        if (!isEnable) {
            crash_radio.setVisibility(GONE);
        }
        return this;
    }

    public ListCheckWidget defaultChecked(int payType) {
        if (payType == 2) {
            alipay_radio.setChecked(true);
        } else if (payType == 4) {
            // WeChat is preselected only while its button is visible; if wechatEnable(false) hid
            // it, type 4 falls back to crash_radio.
            if (weichat_radio.getVisibility() == VISIBLE) {
                weichat_radio.setChecked(true);
            } else {
                crash_radio.setChecked(true);
            }
        } else {
            // Any other type, for example 1, checks crash_radio.
            crash_radio.setChecked(true);
        }
        return this;
    }

    public ListCheckWidget checkNothing() {
        group.clearCheck();
        return this;
    }

    public interface OnPayTypeChange {
        public void onChange(int type);
    }
}
