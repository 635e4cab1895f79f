/*
 * Converts chat protocol JSON to and from the bean classes through JsonUtils. Decoding reads the
 * text twice: first as the base class to find its type or action field, then again as the matching
 * subclass, so callers get the concrete bean and can test it with instanceof.
 */
package com.ralsarex.mobile72.gs.data.chatbean;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ralsarex.mobile72.gs.util.JsonUtils;

public class ProtocolFactory {
	private static final Gson gson = new GsonBuilder().setFieldNamingPolicy(
			FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
			.setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	/**
	 * Null input gives null. The type field picks the subclass: login maps to LoginError, friends
	 * to LoginSuccess and message to Message, while status and any other value keep the plain
	 * BaseIn from the first pass.
	 */
	public static BaseIn decodechatin(String str) {
		BaseIn baseIn = null;
		if (str != null) {
			baseIn = JsonUtils.fromJson(str, new TypeToken<BaseIn>() {
			});
			if (baseIn != null) {
				// The constant is the receiver of equals, so a missing type field reads as null
				// and simply matches no branch.
				if (BaseIn.TYPE_ERROR.equals(baseIn.type)) {
					baseIn = JsonUtils.fromJson(str,
							new TypeToken<LoginError>() {
							});
				} else if (BaseIn.TYPE_FRIENDS.equals(baseIn.type)) {
					baseIn = JsonUtils.fromJson(str,
							new TypeToken<LoginSuccess>() {
							});
				} else if (BaseIn.TYPE_STATUS.equals(baseIn.type)) {
					// 状态消息保持为BaseIn
				} else if (BaseIn.TYPE_MESSAGE.equals(baseIn.type)) {
					baseIn = JsonUtils
							.fromJson(str, new TypeToken<Message>() {
							});
				}
			}
		}
		return baseIn;
	}
	/**
	 * Parses straight into Message without checking the type field.
	 */
	public static Message decodechatmessage(String str){
		return JsonUtils.fromJson(str, new TypeToken<Message>() {
			});
	}

	public static String encodemsg(Login login) {
		return JsonUtils.toJson(login, new TypeToken<Login>() {
		}.getType());
	}

	public static String encodemsg(SendMsg sendMsg) {
		return JsonUtils.toJson(sendMsg, new TypeToken<SendMsg>() {
		}.getType());
	}

	/**
	 * Same two-pass scheme by action. An action other than login or send returns a plain BaseOut.
	 * Null input, or an unparsable first pass, returns null.
	 */
	public static BaseOut decodechatout(String str) {
		BaseOut baseOut = null;
		if (str != null) {
			baseOut = JsonUtils.fromJson(str, new TypeToken<BaseOut>() {
			});
			if (baseOut != null && BaseOut.ACTION_LOGIN.equals(baseOut.action)) {
				baseOut = JsonUtils.fromJson(str, new TypeToken<Login>() {
				});
			} else if (baseOut != null && BaseOut.ACTION_SEND.equals(baseOut.action)) {
				baseOut = JsonUtils.fromJson(str, new TypeToken<SendMsg>() {
				});
			}
		}
		return baseOut;
	}
}
