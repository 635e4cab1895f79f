/*
 * Turns a user id and an optional page into the parameters of the call.
 */
package com.telnenix.api.school.android.dynamic;

import com.telnenix.api.school.android.ClientParameters;

/**
 * Parameters of dynamic.get: the user whose feed is read and, when given, the page.
 */
public class DynamicGetDynamicRequestParam {
	private long uid;
	/**
	 * -1 means no page. new DynamicGetDynamicRequestParam(7) gives only uid=7, page 2 adds page=2,
	 * and passing -1 is the same as leaving the page out.
	 */
	private int page = -1;

	public DynamicGetDynamicRequestParam(long uid) {
		this.uid = uid;
	}

	public DynamicGetDynamicRequestParam(long uid, int page) {
		this.uid = uid;
		this.page = page;
	}

	public ClientParameters getParams() {
		ClientParameters params = new ClientParameters();
		params.add("uid", String.valueOf(uid));
		if (page != -1) {
			params.add("page", String.valueOf(page));
		}
		return params;
	}
}
