/*
 * Builds the parameters for a paged message-box query. The abstract base writes the query type,
 * month, starting message id, search text and page size. Each nested subclass calls it first and
 * then adds its own command string. Subclass constructors without a count use DEFAULT_PAGE_SIZE,
 * and those without a search text pass null.
 */
package com.telnenix.android.school.request;

import android.os.Bundle;

import com.telnenix.android.school.CommandType;

public abstract class QuerySmsRequest extends PostRequest {
	public static final int DEFAULT_PAGE_SIZE = 25;

	private QuerySmsType queryType;
	private String month;
	private long maxmsgid;
	/**
	 * This initializer is always overwritten, because the only constructor assigns count.
	 */
	private int count = DEFAULT_PAGE_SIZE;
	private String keyString;

	QuerySmsRequest(QuerySmsType queryType, String month, long maxmsgid,
			int count, String keyString) {
		super();
		this.queryType = queryType;
		this.month = month;
		this.maxmsgid = maxmsgid;
		this.count = count;
		this.keyString = keyString;
	}

	@Override
	public void prepareParams(Bundle params) {
		// The enum's number is sent as text, e.g. JOB becomes "1"; a null queryType throws here.
		params.putString("query_type", String.valueOf(queryType.intValue()));
		params.putString("month", month);
		params.putString("msgid", String.valueOf(maxmsgid));
		// Writing "" back into the field keeps the search text empty on every later call as well.
		if (null == keyString) {
			keyString = "";
		}
		params.putString("keystring", keyString);
		params.putString("page_size", String.valueOf(count));
	}

	public static class QueryInboxSmsRequest extends QuerySmsRequest {

		public QueryInboxSmsRequest(QuerySmsType queryType, String month,
				long maxmsgid, int count, String keyString) {
			super(queryType, month, maxmsgid, count, keyString);
		}

		public QueryInboxSmsRequest(QuerySmsType queryType, String month,
				long maxmsgid, String keyString) {
			super(queryType, month, maxmsgid, DEFAULT_PAGE_SIZE, keyString);
		}

		public QueryInboxSmsRequest(QuerySmsType queryType, String month,
				long maxmsgid) {
			super(queryType, month, maxmsgid, DEFAULT_PAGE_SIZE, null);
		}

		@Override
		public void prepareParams(Bundle params) {
			super.prepareParams(params);

			// The command goes in after the shared fields, e.g. QueryInboxSmsRequest(JOB, m, 0)
			// yields query_type "1", msgid "0", keystring "", page_size "25" and this command
			// string.
			params.putString("commandtype", CommandType.SMS_INBOX.stringValue());
		}
	}

	public static class QueryOutboxSmsRequest extends QuerySmsRequest {

		public QueryOutboxSmsRequest(QuerySmsType queryType, String month,
				long maxmsgid, int count, String keyString) {
			super(queryType, month, maxmsgid, count, keyString);
		}

		public QueryOutboxSmsRequest(QuerySmsType queryType, String month,
				long maxmsgid, String keyString) {
			super(queryType, month, maxmsgid, DEFAULT_PAGE_SIZE, keyString);
		}

		public QueryOutboxSmsRequest(QuerySmsType queryType, String month,
				long maxmsgid) {
			super(queryType, month, maxmsgid, DEFAULT_PAGE_SIZE, null);
		}

		@Override
		public void prepareParams(Bundle params) {
			super.prepareParams(params);

			params.putString("commandtype",
					CommandType.SMS_OUTBOX.stringValue());
		}
	}
}
