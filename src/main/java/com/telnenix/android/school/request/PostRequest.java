/*
 * Subclasses fill a Bundle with string fields in prepareParams and override needToken to send
 * without the token.
 */
package com.telnenix.android.school.request;

import android.os.Bundle;

/**
 * A command for the school terminal API: prepareParams puts the "commandtype" and the fields,
 * which SchoolApi posts as a form, with the access token when needToken says so.
 */
public abstract class PostRequest {
	/** The "sendorigin" of what this client sends. */
	protected static final String androidSendOrigin = "android";

	public abstract void prepareParams(Bundle params);

	/**
	 * True unless a subclass overrides it, as the login request does.
	 */
	public boolean needToken() {
		return true;
	}
}
