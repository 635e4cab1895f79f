/*
 * Builds the login frame sent first on a socket. constructJson does construction and
 * ProtocolFactory encoding in one call.
 */
package com.ralsarex.mobile72.gs.data.chatbean;

/**
 * The first frame on an open socket: {"action":"login","access_token":...}. The server answers
 * with a "friends" frame, or a "login" frame (LoginError) when the token is refused.
 */
public class Login extends BaseOut {
	private static final long serialVersionUID = 1L;

	/**
	 * The community access token.
	 */
	public String access_token;

	public Login(String token) {
		this.access_token = token;
		// action is inherited from BaseOut and sets the frame's type.
		this.action = ACTION_LOGIN;
	}

	public static String constructJson(String token) {
		return ProtocolFactory.encodemsg(new Login(token));
	}
}
