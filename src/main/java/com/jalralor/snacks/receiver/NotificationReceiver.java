/*
 * Handles JPush broadcasts. It logs registration, custom message and notification events, and when
 * the user opens a notification it reads the notification's extra JSON to pick which screens to
 * open. It always starts Home first, then up to two screens chosen by the JSON "type", so the
 * target screen ends up on top. For news notifications it also adds the news id to a stored
 * preference string.
 */
package com.jalralor.snacks.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.jalralor.utils.Logger;
import com.jalralor.snacks.activity.CouponActivity_;
import com.jalralor.snacks.activity.HomeActivity_;
import com.jalralor.snacks.activity.MessagesActivity_;
import com.jalralor.snacks.activity.OrderDetailActivity_;
import com.jalralor.snacks.activity.OrderListActivity_;
import com.jalralor.snacks.activity.WebActivity_;
import com.jalralor.snacks.pref.LocalInfoPref_;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver {
    @SuppressWarnings("ConstantConditions")
    public static class Type {
        public static final int CNACKS_OPEND = 1;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Logger.d("onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if (bundle != null) {
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                Logger.d("接收Registration Id : " + regId);

            } else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                Logger.d("接收UnRegistration Id : " + regId);

            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                Logger.d("接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                Logger.d("接收到推送下来的通知");
                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                Logger.d("接收到推送下来的通知的ID: " + notifactionId);

            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Logger.d("用户点击打开了通知");

                try {
                    // Malformed JSON is caught and ignored, so no screen opens for that
                    // notification.
                    String strJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
                    JSONObject json = new JSONObject(strJson);
                    Intent mainActivity = new Intent(context, HomeActivity_.class);
                    Intent subActivity = null;
                    Intent subCenterActivity = null;
                    // "order" opens the order list and then the detail for orderNo. "news" opens
                    // the message list and then a web page with the title and url. "coupon" opens
                    // the order list and then the coupon screen. An empty or unknown type opens
                    // Home only. optString returns "" for a missing key, so a missing orderNo is
                    // passed as an empty string.
                    String type = json.optString("type");
                    if (!TextUtils.isEmpty(type)) {
                        if (TextUtils.equals(type, "order")) {
                            subCenterActivity = new Intent(context, OrderListActivity_.class);
                            subActivity = new Intent(context, OrderDetailActivity_.class);
                            subActivity.putExtra("order_no", json.optString("orderNo"));
                        } else if (TextUtils.equals(type, "news")) {
                            subActivity = new Intent(context, WebActivity_.class);
                            subActivity.putExtra("key_title", json.optString("title"));
                            subActivity.putExtra("key_url", json.optString("url"));
                            subCenterActivity = new Intent(context, MessagesActivity_.class);
                            LocalInfoPref_ pref = new LocalInfoPref_(context);
                            // 记录新消息的id
                            pref.newMessageId().put(pref.newMessageId().get() + "-" + json.optString("newsId"));
                        } else if (TextUtils.equals(type, "coupon")) {
                            subCenterActivity = new Intent(context, OrderListActivity_.class);
                            subActivity = new Intent(context, CouponActivity_.class);
                        }
                    }
                    // The launch order matters: each later activity lands above the earlier ones.
                    // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
                    // activity.
                    if (mainActivity != null) {
                        mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mainActivity);
                    }
                    if (subCenterActivity != null) {
                        subCenterActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(subCenterActivity);
                    }
                    if (subActivity != null) {
                        subActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(subActivity);
                    }

                } catch (JSONException e) {

                }


            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                Logger.d("用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

            } else {
                Logger.d("Unhandled intent - " + intent.getAction());
            }
        }
    }

    /**
     * Builds one line per key for the log. The notification id is stored as an int, so it is read
     * with getInt. Other keys are read with getString, which returns null for values that are not
     * strings. A null bundle gives an empty string.
     */
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        if (bundle == null) {
            return sb.toString();
        }
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
