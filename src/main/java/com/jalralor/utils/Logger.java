/*
 * Wraps android.util.Log so that each call does nothing and returns 0 unless DEBUG is on. Most
 * methods tag the line with the time and thread name from getTag and build the text with
 * String.format. If formatting fails, they fall back to plain concatenation. t also shows the time
 * elapsed since the previous t call.
 */
package com.jalralor.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

    public static boolean DEBUG = false;

    public static void setLogEnabled(boolean enabled) {
        DEBUG = enabled;
    }

    private static long sLastTimeStamp = 0;

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    private static final ThreadLocal<SimpleDateFormat> sDateFormatter = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("HH:mm:ss.SSS");
        }
    };


    /**
     * @return :APPLOG:%s:(%s): <DATE> <THREAD NAME>
     */
    private static String getTag() {
        return String.format(
                ":APPLOG:%s:(%s):",
                sDateFormatter.get().format(new Date(System.currentTimeMillis())),
                Thread.currentThread().getName());
    }

    /**
     * On a bad format, the message, then ", param" for each param, then the formatting error's
     * stack trace are joined; getMessage("%d", "x") gives "%d, x" followed by that trace.
     */
    private static String getMessage(String msg, Object... params) {
        String res;
        try {
            res = String.format(msg, params);
        } catch (Throwable e) {
            StringBuilder builder = new StringBuilder();
            builder.append(msg);
            for (Object param : params) {
                builder.append(", ").append(String.valueOf(param));
            }
            builder.append("\n").append(Log.getStackTraceString(e));
            res = builder.toString();
        }

        return res;
    }


    public static int i(String msg, Object... params) {
        return DEBUG ? Log.i(getTag(), getMessage(msg, params)) : 0;
    }

    public static int d(String msg, Object... params) {
        return DEBUG ? Log.d(getTag(), getMessage(msg, params)) : 0;
    }

    /**
     * Logs under the caller's tag; msg is a format only when args are given.
     */
    public static int d(String tag, String msg, Object... args) {
        // Without args, msg is logged literally, so a "%" in it is printed unchanged.
        return DEBUG ? Log.d(tag, args.length > 0 ? getMessage(msg, args) : msg) : 0;
    }

    public static int v(String msg, Object... params) {
        return DEBUG ? Log.v(getTag(), getMessage(msg, params)) : 0;
    }

    public static int e(String msg, Object... params) {
        return DEBUG ? Log.e(getTag(), getMessage(msg, params)) : 0;
    }

    public static int w(String msg, Object... params) {
        return DEBUG ? Log.w(getTag(), getMessage(msg, params)) : 0;
    }

    public static int e(Throwable e) {
        return DEBUG ? Log.e(getTag(), Log.getStackTraceString(e)) : 0;
    }

    public static int e(String tag, Throwable e) {
        return DEBUG ? Log.e(tag, Log.getStackTraceString(e)) : 0;
    }

    public static int e(String tag, String msg, Throwable e) {
        return DEBUG ? Log.e(tag, msg, e) : 0;
    }

    public static int e(Throwable e, String msg, Object... params) {
        return DEBUG ? Log.e(getTag(), getMessage(msg, params) + "\n" + Log.getStackTraceString(e)) : 0;
    }

    /**
     * 带时间输出。
     */
    public static int t(String msg, Object... params) {
        if (!DEBUG) return 0;

        long ts = System.currentTimeMillis();
        // On the first call sLastTimeStamp is 0 and no delta is shown. For calls at 1000 and 1250
        // ms, the second prints "1250 (+250ms) " before the message.
        long delta = ts - sLastTimeStamp;

        int r = Log.d(getTag(),
                ts + (sLastTimeStamp > 0 ? " (+" + delta + "ms) " : " ") + getMessage(msg, params));

        // The stamp is one static value shared by all threads, so the delta counts from the last t
        // call on any thread.
        sLastTimeStamp = ts;
        return r;
    }

    public static void printStackTrace(String tag) {
        if (DEBUG) {
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();

            // Two strings select the tag overload with no args, so every frame line goes out
            // unformatted under the given tag.
            d(tag, "\n---------------------");
            int i = 3;
            for (; i < elements.length; i++) {
                StackTraceElement e = elements[i];
                d(tag, "    " + e.getClassName() + "." + e.getMethodName() + "(" + e.getFileName() + ":" + e.getLineNumber() + ")");
            }
            d(tag, "---------------------\n");
        }
    }

}
