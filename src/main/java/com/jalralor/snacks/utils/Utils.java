package com.jalralor.snacks.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalralor.skel.app.App;
import com.jalralor.skel.utils.ToastUtils;
import com.jalralor.snacks.R;
import com.jalralor.snacks.manager.GeneralInfoManager_;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Small app-wide actions: dialling, clipboard, rating the app, reading URL parameters and price
 * text.
 */
public class Utils {

    /**
     * Opens the dialer with the customer service number from the app config. ACTION_DIAL only
     * fills in the number, so no call permission is needed.
     */
    public static void callCustomerServicePhone() {
        // The number is read from the config on each call.
        dial(String.valueOf(GeneralInfoManager_.getInstance_(App.get()).getServicePhone()));
    }

    /**
     * Opens the dialer with the delivery driver's number.
     */
    public static void callDriverPhone(String mobile) {
        dial(mobile);
    }

    private static void dial(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // Started from the application context, so it needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.get().startActivity(intent);
    }

    public static void copy(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is left null; only the text matters.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * The query parameters of url, decoded as UTF-8; e.g. pdsnacks://page/menu?menuId=1,2&amount=1,1
     * gives {menuId=1,2, amount=1,1}. A URL without '?' gives an empty map.
     */
    public static HashMap<String, String> getParamsMap(String url) {
        HashMap<String, String> params = new HashMap<String, String>();
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        // split drops trailing empty parts. Empty pairs from "&&" are skipped below.
        for (String pair : url.substring(start + 1).split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int index = pair.indexOf('=');
            // A name without '=' maps to an empty value. For a repeated name, the last value wins.
            String name = index < 0 ? pair : pair.substring(0, index);
            String value = index < 0 ? "" : pair.substring(index + 1);
            params.put(decode(name), decode(value));
        }
        return params;
    }

    private static String decode(String s) {
        try {
            // URLDecoder turns '+' into a space and decodes %XX escapes.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed % escape keeps the raw text instead of failing the whole map. UTF-8 is
            // always supported in Java, so only that case reaches here.
            return s;
        }
    }

    /**
     * Tries the market app first; if no app handles that scheme, it falls back to the web details
     * page, and a toast shows only if both fail.
     */
    public static void rateApp(Activity activity) {
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            rateIntent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
            activity.startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            try {
                Uri uri = Uri.parse("https://market.android.com/details?id=" + activity.getPackageName());
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception ex) {
                ToastUtils.showFailureToast(R.string.toast_no_market_app);
            }
        }
    }

    /**
     * Drops trailing zeros after the decimal point, and the point itself: "12.50" gives "12.5",
     * "12.0" gives "12"; "120" stays as it is.
     */
    public static String subZeroAndDot(String s) {
        // Only strings with a dot after the first character are touched, so integers like "120"
        // keep their zeros.
        if (s.indexOf(".") > 0) {
            // The lazy quantifier still removes every trailing zero, because the match has to
            // reach the end of the string.
            s = s.replaceAll("0+?$", "");
            // The dot is removed only when it ends up last. "12.05" loses nothing.
            s = s.replaceAll("[.]$", "");
        }
        return s;
    }
}
