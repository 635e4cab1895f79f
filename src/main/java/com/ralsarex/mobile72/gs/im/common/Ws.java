package com.ralsarex.mobile72.gs.im.common;

import android.net.Uri;

/**
 * Contract of the chat content provider: its authority and the URIs of its tables.
 */
public final class Ws {
	public static final String AUTHORITY = "com.ralsarex.mobile72.gs.im.provider.ws";

	private Ws() {
	}

	/**
	 * Chat messages: sender_id, body, is_inbound, type (1 text, 2 audio, 3 picture), sent_time,
	 * received_time, group_id (0 for a one-to-one message), is_read (1 once the chat showed it).
	 */
	public static final class MessageTable {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/messages");
	}

	/**
	 * Files attached to messages.
	 */
	public static final class AttachmentTable {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/attachments");
	}

	/**
	 * One row per buddy with the latest message: buddy_id, msg_body, msg_id, msg_is_inbound,
	 * msg_outbound_status, msg_receive_time, msg_sent_time, msg_type, unread_count.
	 */
	public static final class ThreadTable {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/threads");
	}
}
