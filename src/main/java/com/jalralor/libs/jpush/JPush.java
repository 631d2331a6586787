/*
 * Static wrapper around the JPush SDK: init starts the SDK, registers the device's UDID as the
 * alias together with the given tags, stores the listener, and registers an activity lifecycle
 * hook under TAG that forwards pause and resume to the SDK.
 */
package com.jalralor.libs.jpush;

import android.app.Activity;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.jalralor.skel.app.BaseActivity;
import com.jalralor.skel.utils.UDID;

import java.util.Set;

public class JPush {
	private static final String TAG = JPush.class.getSimpleName();

	private static Listener mListener;

	public interface Listener {
		/**
		 * @param note
		 *            通知的内容
		 */
		void onNotificationOpened(String note);
	}

	public static void setDebugMode(boolean debug) {
		JPushInterface.setDebugMode(debug);
	}

	public static void init(final Context context, Set<String> tags,
			Listener listener) {
		JPushInterface.init(context);
		JPushInterface.getUdid(context);

		JPushInterface.setAliasAndTags(context, UDID.get(), tags,
				new TagAliasCallback() {

					@Override
					public void gotResult(int result, String alias,
							Set<String> resultTags) {
						// 设置结果不做处理
					}
				});
		// Kept for getListener; nothing in this class calls onNotificationOpened itself.
		mListener = listener;

		BaseActivity.registerLifeCycleHook(TAG, new BaseActivity.LifeCycleHook() {
			@Override
			public void onPause(Activity activity) {
				JPushInterface.onPause(activity);
			}
			@Override
			public void onResume(Activity activity) {
				JPushInterface.onResume(activity);
			}
		});
	}

	public static Listener getListener() {
		return mListener;
	}

}
