package com.jalralor.skel.event;

import com.jalralor.utils.Logger;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;

/**
 * Wraps the default EventBus so failures are logged rather than thrown, and only registers objects
 * that declare a public onEvent or onEventMainThread method and are not registered yet.
 */
public class EventBusUtils {

	public static void register(Object obj) {
		try {
			if (isEventAware(obj) && !EventBus.getDefault().isRegistered(obj)) {
				EventBus.getDefault().register(obj);
			}
		} catch (Throwable tr) {
			Logger.e(tr);
		}
	}

	public static void unregister(Object obj) {
		try {
			if (isEventAware(obj)) {
				EventBus.getDefault().unregister(obj);
			}
		} catch (Throwable tr) {
			Logger.e(tr);
		}
	}

	public static void post(Object event) {
		try {
			EventBus.getDefault().post(event);
		} catch (Throwable tr) {
			Logger.e(tr);
		}
	}

	private static boolean isEventAware(Object object) {
		boolean result = false;
		// getMethods covers public methods only, inherited ones included, so a non-public handler
		// makes the object count as not event-aware.
		Method[] methods = object.getClass().getMethods();
		for (Method method : methods) {
			if (method.getName().equals("onEventMainThread")
					|| method.getName().equals("onEvent")) {
				result = true;
				break;
			}
		}
		return result;
	}
}
