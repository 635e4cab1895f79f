/*
 * Static helpers that read device and package details, test for a usable network, open the detail
 * screen for a feed item chosen by its type, and check the logged-in user in
 * ChmobileApplication.mUser against the "HJ" province and user type 1.
 */
package com.ralsarex.mobile72.gs.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ralsarex.mobile72.gs.activity.AlbumDetailActivity;
import com.ralsarex.mobile72.gs.activity.BlogDetail;
import com.ralsarex.mobile72.gs.activity.ShuoShuoDetail;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.model.Dynamic;

public class Chmobileutil {
	/**
	 * 获取用户的IMEI
	 * 
	 * @param context
	 * @return String
	 */
	public static String getIMEI(Context context) {
		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		final PackageManager pm = context.getPackageManager();
		// The permission is checked first, so without READ_PHONE_STATE the method returns the
		// empty string and never calls getDeviceId.
		int permission = pm.checkPermission("android.permission.READ_PHONE_STATE",
				context.getPackageName());
		String imei = "";
		if (permission == PackageManager.PERMISSION_GRANTED){
			imei=tm.getDeviceId();
		}
		return imei;
	}

	/**
	 * 判断网络是否开启
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// A missing connectivity service, no active network or an unavailable one all fall
			// through to false.
			if (info != null && info.isAvailable()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取APK版本号
	 * 
	 * @param context
	 * @return String
	 */
	public static String getversionname(Context context) {
		String versionname = "";
		PackageManager pm = context.getPackageManager();
		try {
			// If the package lookup fails, the exception is swallowed and the empty string is
			// returned.
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			versionname = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionname;
	}

	/**
	 * 根据动态类型跳转到详情页
	 * 
	 * @param context
	 * @param item
	 */
	public static void launchActivity(Context context, Dynamic item) {
		// Feed types 1, 2 and 4 each open their own detail screen, and any other value, 3
		// included, does nothing; the album screen takes source_id before user.
		switch (item.feed_type) {
		case 1:
			// blog
			BlogDetail.start(context, item.user, item.source_id);
			break;
		case 2:
			// shuoshuo
			ShuoShuoDetail.start(context, item.user, item.source_id);
			break;
		case 4:
			// album
			AlbumDetailActivity.start(context, item.source_id, item.user);
			break;
		}
	}

	/**
	 * 当前用户为HJ省份且type为1，并且传入的type不为1时返回true
	 * 
	 * @param type
	 * @return boolean
	 */
	public static boolean showptpaction(int type) {
		// Each check returns false early, so the result is true only for an "HJ" user of type 1
		// when the given type is anything else, for example 2.
		if (ChmobileApplication.mUser == null) {
			return false;
		}
		if (!"HJ".equals(ChmobileApplication.mUser.province_add)) {
			return false;
		}
		if (ChmobileApplication.mUser.type != 1) {
			return false;
		}
		return type != 1;
	}

	/**
	 * 判断当前用户是否为HJ省份且type为1
	 * 
	 * @return boolean
	 */
	public static boolean hjteacher() {
		// Unlike showptpaction this reads mUser with no null test, so it should only be called
		// once a user is set.
		if (!"HJ".equals(ChmobileApplication.mUser.province_add)) {
			return false;
		}
		return ChmobileApplication.mUser.type == 1;
	}
}
