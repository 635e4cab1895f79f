/*
 * Builds the command that saves a message as a favourite, sending its id and type.
 */
package com.telnenix.android.school.request;

import android.os.Bundle;

import com.telnenix.android.school.CommandType;
import com.telnenix.android.school.model.Sms;

/**
 * 收藏短信
 */
public class FavoriteSmsRequest extends PostRequest {
	private Sms sms;

	public FavoriteSmsRequest(Sms sms) {
		this.sms = sms;
	}

	@Override
	public void prepareParams(Bundle params) {
		params.putString("commandtype", CommandType.SMS_CREATE_FAV.stringValue());
		// Read from the Sms when the form is built, not when the request is made, so a later
		// setType changes what is sent; a null Sms fails here.
		params.putString("msgid", String.valueOf(sms.getId()));
		params.putString("type", String.valueOf(sms.getType()));
	}
}
