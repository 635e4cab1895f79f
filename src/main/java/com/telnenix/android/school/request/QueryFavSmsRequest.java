/*
 * Reuses the message query's fields with the default page size, then swaps in the favourites
 * command.
 */
package com.telnenix.android.school.request;

import android.os.Bundle;

import com.telnenix.android.school.CommandType;

/**
 * 我的收藏: not split by month, so the month is sent empty.
 */
public class QueryFavSmsRequest extends QuerySmsRequest {

	public QueryFavSmsRequest(QuerySmsType queryType, long maxmsgid, String keyString) {
		super(queryType, "", maxmsgid, DEFAULT_PAGE_SIZE, keyString);
	}

	@Override
	public void prepareParams(Bundle params) {
		super.prepareParams(params);

		// Must come after the super call, because Bundle.putString replaces the command type the
		// parent put there.
		params.putString("commandtype", CommandType.SMS_FAVBOX.stringValue());
	}
}
