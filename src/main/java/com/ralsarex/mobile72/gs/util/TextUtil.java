/*
 * Provides checks for strings that may be null or the text "null", a test for JSON shape, and
 * trimming of timestamps to the minute.
 */
package com.ralsarex.mobile72.gs.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextUtil {

	/**
	 * True for null, empty, blank or the literal text "null".
	 */
	public static boolean isstringnull(String s) {
		// The "null" comparison is exact and case-sensitive, so "NULL" and " null " count as real
		// text.
		return TextUtils.isEmpty(s) || s.trim().length() == 0 || "null".equals(s);
	}

	/**
	 * The text itself, or "" when isstringnull holds, so a missing value never shows as "null".
	 */
	public static String checkstringnull(String s) {
		return isstringnull(s) ? "" : s;
	}

	/**
	 * True when the text parses as a JSON object or array.
	 */
	public static boolean isjsonstring(String s) {
		if (isstringnull(s)) {
			return false;
		}
		String t = s.trim();
		try {
			// Text that starts with neither brace, or that fails to parse, gives false.
			if (t.startsWith("{")) {
				new JSONObject(t);
				return true;
			} else if (t.startsWith("[")) {
				new JSONArray(t);
				return true;
			}
		} catch (JSONException e) {
		}
		return false;
	}

	/**
	 * Drops the seconds of a "yyyy-MM-dd HH:mm:ss" time, e.g. "2012-05-06 10:20:30" gives
	 * "2012-05-06 10:20". Shorter text is returned as it is, null as "".
	 */
	public static String subdatestring(String s) {
		if (s == null) {
			return "";
		}
		return s.length() > 16 ? s.substring(0, 16) : s;
	}
}
