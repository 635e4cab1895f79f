/*
 * Requests a code for a user name without a token; msgtype is VERIFICATION_CODE, sent as "11", and
 * the command string comes from GET_DENTIFY.
 */
package com.telnenix.android.school.request;

import android.os.Bundle;

import com.telnenix.android.school.CommandType;

public class VerificationSmsRequest extends SmsRequest {
	private String username;

	public VerificationSmsRequest(String username) {
		super(SmsType.VERIFICATION_CODE);

		this.username = username;
	}

	@Override
	public boolean needToken() {
		return false;
	}

	@Override
	public void prepareParams(Bundle params) {
		super.prepareParams(params);

		params.putString("username", username);
		params.putString("commandtype", CommandType.GET_DENTIFY.stringValue());
	}
}
