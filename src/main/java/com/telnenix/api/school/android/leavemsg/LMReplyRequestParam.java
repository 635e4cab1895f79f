/*
 * Holds the four reply values and turns them into parameters in the order uid, reply_to, id,
 * content.
 */
package com.telnenix.api.school.android.leavemsg;

import com.telnenix.api.school.android.ClientParameters;

/**
 * Parameters of guestbook.addComment: the guestbook owner, the user replied to, the message and
 * the reply text.
 */
public class LMReplyRequestParam {
	private long uid;
	private long replyTo;
	private long id;
	private String content;

	public LMReplyRequestParam(long uid, long replyTo, long id, String content) {
		this.uid = uid;
		this.replyTo = replyTo;
		this.id = id;
		this.content = content;
	}

	public ClientParameters getParams() {
		ClientParameters params = new ClientParameters();
		params.add("uid", String.valueOf(uid));
		params.add("reply_to", String.valueOf(replyTo));
		params.add("id", String.valueOf(id));
		// A null content is dropped by ClientParameters.add, so the reply then goes without a
		// content field.
		params.add("content", content);
		return params;
	}
}
