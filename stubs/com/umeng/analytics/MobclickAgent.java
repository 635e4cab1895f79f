package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK, which is not available here: records nothing and sends
 * nothing, so the calling code runs unchanged.
 */
public class MobclickAgent {

	public static void onError(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
