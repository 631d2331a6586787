/*
 * Adds nothing to WXCallbackActivity; all behavior comes from the Umeng social library.
 */
package com.jalralor.snacks.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
