package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update SDK, which is not available here: it never contacts a server and
 * always finds no update, so nothing is shown.
 */
public class UmengUpdateAgent {

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	public static void update(Context context) {
	}
}
