/*
 * Carries a PayResult from WXPayEntryActivity in a public field set by the constructor.
 */
package com.jalralor.snacks.event;

import com.jalralor.snacks.wxapi.WXPayEntryActivity;

public class WXPayEvent {
    public WXPayEntryActivity.PayResult payResultResult;

    public WXPayEvent(WXPayEntryActivity.PayResult r) {
        this.payResultResult = r;
    }

}
