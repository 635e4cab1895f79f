/*
 * Shows short toasts and builds and shows an alert dialog in one call, leaving out the title, the
 * message and either button whenever its text is null or empty.
 */
package com.ralsarex.mobile72.gs.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

public class AlertUtil {

	public static void showText(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showText(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Each part is set only when its text is non-empty, so passing null for negativeInfo gives a
	 * one-button dialog; a button given a null listener still closes the dialog when tapped.
	 */
	public static void showDialog(Context context, String title, String msg,
			String positiveInfo,
			DialogInterface.OnClickListener positiveListener,
			String negativeInfo,
			DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		if (!TextUtils.isEmpty(msg)) {
			builder.setMessage(msg);
		}
		if (!TextUtils.isEmpty(positiveInfo)) {
			builder.setPositiveButton(positiveInfo, positiveListener);
		}
		if (!TextUtils.isEmpty(negativeInfo)) {
			builder.setNegativeButton(negativeInfo, negativeListener);
		}
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
