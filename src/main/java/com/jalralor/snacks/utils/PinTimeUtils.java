/*
 * Turns a millisecond duration into countdown text, and a timestamp into a date string.
 * getStrOfSeconds gives a zero-padded hours:minutes:seconds clock, with a day prefix once the
 * duration passes a day. getStrOfMinis gives a single coarse unit instead. Both duration methods
 * keep their working values in the static fields below, which every call shares.
 */
package com.jalralor.snacks.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PinTimeUtils {

	public static final int SECONDS = 60;
	/**
	 * MINUTES holds the seconds in an hour (3600) and DAY the seconds in a day (86400); every
	 * branch compares whole seconds against them.
	 */
	public static final int MINUTES = 60 * SECONDS; // 一小时
	public static final int DAY = 24 * MINUTES;

	private static long totalSeconds = 0;
	private static long remainder = 0;
	private static long secs = 0;
	private static long quotient = 0;
	private static long mins = 0;

	public static String getStrOfSeconds(long milsSec) {
		String str;
		// Milliseconds are cut down to whole seconds, so 7999 ms counts as 7 s and shows
		// "00:00:07".
		totalSeconds = milsSec / 1000;
		if (totalSeconds < SECONDS) {
			str = "00:00:" + (totalSeconds < 10 ? "0" + totalSeconds : totalSeconds);
		}
		// 以分钟计
		else if (totalSeconds < MINUTES) {
			remainder = totalSeconds % SECONDS;
			quotient = totalSeconds / SECONDS;
			str = remainder == 0 ? ("00:" + (quotient < 10 ? ("0" + quotient) : quotient) + ":00")
					: ("00:" + (quotient < 10 ? ("0" + quotient) : quotient) + ":" + (remainder < 10 ? ("0" + remainder) : remainder));
		}
		// 以小时计
		else if (totalSeconds < DAY) {
			// Example: 3725 s gives quotient 1 hour and remainder 125 s, which splits into 2 min 5
			// s, so the text is "01:02:05".
			remainder = totalSeconds % MINUTES;
			quotient = totalSeconds / MINUTES;
			if (remainder == 0) {
				// This path does not pad the hours, so 7200 s gives "2:00:00".
				str = totalSeconds / (60 * 60) + ":00:00";
			} else {

				if (remainder < 60) {
					str = (quotient < 10 ? ("0" + quotient) : quotient) + ":00:"
							+ (remainder < 10 ? ("0" + remainder) : remainder);
				} else {
					secs = remainder % SECONDS;
					mins = remainder / SECONDS;
					str = secs == 0 ? ((quotient < 10 ? ("0" + quotient) : quotient) + ":" + (mins < 10 ? ("0" + mins) : mins) + ":00")
							: ((quotient < 10 ? ("0" + quotient) : quotient) + ":" + (mins < 10 ? ("0" + mins) : mins) + ":" + (secs < 10 ? ("0" + secs)
									: secs));
				}
			}

		} else {
			// 以天计, 其余部分按小时显示
			long remainSecond = totalSeconds % DAY;
			remainder = totalSeconds % MINUTES;
			remainder = remainSecond % MINUTES;
			// Example: 90061 s leaves 3661 s after whole days, which shows as "01:01:01" and gets
			// the prefix to become "1天  01:01:01".
			quotient = remainSecond / MINUTES;

			if (remainder == 0) {
				str = quotient + ":00:00";
			} else {

				if (remainder < 60) {
					str = (quotient < 10 ? ("0" + quotient) : quotient) + ":00:"
							+ (remainder < 10 ? ("0" + remainder) : remainder);
				} else {
					secs = remainder % SECONDS;
					mins = remainder / SECONDS;
					str = secs == 0 ? ((quotient < 10 ? ("0" + quotient) : quotient) + ":" + (mins < 10 ? ("0" + mins) : mins) + ":00")
							: ((quotient < 10 ? ("0" + quotient) : quotient) + ":" + (mins < 10 ? ("0" + mins) : mins) + ":" + (secs < 10 ? ("0" + secs)
									: secs));
				}
			}
			str = (totalSeconds / DAY) + "天  " + str;
		}

		return str;
	}

	public static String getStrOfMinis(long milsSec) {
		String str;
		totalSeconds = milsSec / 1000;
		if (totalSeconds < SECONDS) {
			str = (totalSeconds < 10 ? "0" + totalSeconds : totalSeconds) + "秒";
		}
		// 以分钟计
		else if (totalSeconds < MINUTES) {
			// Minutes are cut down, not rounded, so 150 s gives "2分钟"; the hour branch below also
			// drops leftover minutes.
			quotient = totalSeconds / SECONDS;
			str = quotient + "分钟";
		}
		// 以小时计
		else if (totalSeconds < DAY) {
			remainder = totalSeconds % MINUTES;
			quotient = totalSeconds / MINUTES;
			if (remainder == 0) {
				str = totalSeconds / (60 * 60) + "小时";
			} else {
				str = quotient + "小时";

			}

		} else {
			str = (totalSeconds / DAY) + "天";
		}

		return str;
	}

	public static String getTime(long endtime) {
		// A new formatter is made on each call and uses the device's default time zone and locale.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		final String time = sdf.format(new Date(endtime));
		return time;
	}
}
