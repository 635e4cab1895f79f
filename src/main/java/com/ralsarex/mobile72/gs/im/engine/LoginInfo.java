package com.ralsarex.mobile72.gs.im.engine;

/**
 * What a connection logs in with: the community access token.
 */
public class LoginInfo {
	private final String mToken;

	public LoginInfo(String token) {
		mToken = token;
	}

	public String getToken() {
		return mToken;
	}
}
