/*
 * Three static wrappers pass the tag and message to android.util.Log at debug, warning and error
 * level.
 */
package com.ralsarex.mobile72.gs.util;

import android.util.Log;

/**
 * Log wrapper; a null message (e.g. an exception without one) is logged as "null".
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
