/*
 * Starts the system SMS composer or a direct phone call for a number. checkstringnull turns a
 * missing number into an empty address, and FLAG_ACTIVITY_NEW_TASK lets any Context start them,
 * not only an Activity.
 */
package com.ralsarex.mobile72.gs.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtil {

	/**
	 * Opens the SMS composer addressed to tel.
	 */
	public static void startsmsIntent(Context context, String tel) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + TextUtil.checkstringnull(tel)));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Calls tel directly (needs CALL_PHONE).
	 */
	public static void startcallIntent(Context context, String tel) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + TextUtil.checkstringnull(tel)));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
