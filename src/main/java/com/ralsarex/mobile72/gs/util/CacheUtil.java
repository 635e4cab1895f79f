/*
 * Wraps FileUtil's object serialization with one file per key, named "data_" + key in
 * Context.getCacheDir(); key "news" gives data_news.
 */
package com.ralsarex.mobile72.gs.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Lists kept between runs, one serialized file per key in the app's cache directory.
 */
public class CacheUtil {
	private static final String TAG = "CacheUtil";

	private static File getCacheFile(Context context, String key) {
		return new File(context.getCacheDir(), "data_" + key);
	}

	/**
	 * This only checks that the file exists, not that readObject can read it.
	 */
	public static boolean isExistDataCache(Context context, String key) {
		return getCacheFile(context, key).exists();
	}

	/**
	 * A failed write is only logged; the key then stays uncached.
	 */
	public static boolean saveObject(Context context, Object object, String key) {
		try {
			FileUtil.saveObject(object, getCacheFile(context, key).getPath());
			return true;
		} catch (IOException e) {
			LogUtil.e(TAG, e.getMessage());
			// Removes any partly written file, so isExistDataCache does not report a truncated
			// entry.
			getCacheFile(context, key).delete();
			return false;
		}
	}

	/**
	 * The cached object, or null when there is none or it cannot be read.
	 */
	public static Object readObject(Context context, String key) {
		return FileUtil.loadObject(getCacheFile(context, key).getPath());
	}
}
