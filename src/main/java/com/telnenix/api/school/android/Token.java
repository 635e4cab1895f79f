/*
 * Parses the token endpoint's JSON in the constructor and exposes the two strings. A reply that is
 * not an object, or has no access_token, is refused with a ClientException.
 */
package com.telnenix.api.school.android;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;

/**
 * OAuth2 token read from the token endpoint's JSON reply (access_token, refresh_token).
 * Serializable so it can be kept in a file between runs.
 */
public class Token implements Serializable {
	private static final long serialVersionUID = 1L;

	private String mToken;
	private String mRefreshToken;

	/** An empty reply gives a Token without values (the refresh grant keeps it as it is). */
	public Token(String json) throws ClientException {
		if (json == null || json.trim().isEmpty()) {
			return;
		}
		try {
			JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
			mToken = getString(obj, "access_token");
			if (mToken == null) {
				// Thrown inside the try but not a RuntimeException, so it escapes unwrapped, with
				// the raw reply as its message.
				throw new ClientException(json);
			}
			mRefreshToken = getString(obj, "refresh_token");
		} catch (RuntimeException e) {
			// Parse errors, a reply that is an array or a plain value, and a field holding an
			// object or array all end here, with the reply kept in the message.
			throw new ClientException("bad token reply: " + json, e);
		}
	}

	private static String getString(JsonObject obj, String name) {
		JsonElement e = obj.get(name);
		// A missing key and a JSON null both give null, and a number such as 3600 comes back as
		// "3600".
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	public String getToken() {
		return mToken;
	}

	public String getRefreshToken() {
		return mRefreshToken;
	}
}
