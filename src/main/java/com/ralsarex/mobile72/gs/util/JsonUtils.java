/*
 * Holds one shared Gson that maps camelCase fields to snake_case JSON names, such as groupName to
 * group_name. It reads and writes dates as "yyyy-MM-dd HH:mm:ss".
 */
package com.ralsarex.mobile72.gs.util;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Gson with the same naming and date settings the API client uses.
 */
public class JsonUtils {
	private static final Gson gson = new GsonBuilder().setFieldNamingPolicy(
			FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
			.setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	/**
	 * Returns null for null or unparsable text.
	 */
	public static <T> T fromJson(String json, TypeToken<T> token) {
		try {
			// JsonSyntaxException is a JsonParseException, so malformed text is caught here.
			return gson.fromJson(json, token.getType());
		} catch (JsonParseException e) {
			return null;
		}
	}

	public static String toJson(Object src, Type type) {
		return gson.toJson(src, type);
	}
}
