/*
 * Builds the command that removes one favourite, named by its favourite id and not by the message
 * id.
 */
package com.telnenix.android.school.request;

import android.os.Bundle;

import com.telnenix.android.school.CommandType;

/**
 * 取消收藏
 */
public class CancelFavSmsRequest extends PostRequest {
	private long favid;

	/**
	 * @param favid the id of the favourite (FavoriteSms.getId())
	 */
	public CancelFavSmsRequest(long favid) {
		this.favid = favid;
	}

	@Override
	public void prepareParams(Bundle params) {
		params.putString("commandtype", CommandType.SMS_DESTORY_FAV.stringValue());
		// Sent as a decimal string, so favid 42 goes as "42".
		params.putString("favid", String.valueOf(favid));
	}
}
