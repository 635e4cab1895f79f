/*
 * Holds one message's id, sender id and name, receiver name, content, date text and type; only the
 * type can change after creation, and FavoriteSmsRequest reads the id and type when it builds its
 * form.
 */
package com.telnenix.android.school.model;

import java.io.Serializable;

/**
 * A message of the inbox or outbox. Passed between screens and cached, so Serializable.
 */
public class Sms implements Serializable {
	/**
	 * Kept at 1 so serialized copies from before a field was added still load, with that field at
	 * its default value.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private long senderId;
	private String senderName;
	private String receiverName;
	private String content;
	private String date;
	private int type;

	public long getId() {
		return id;
	}

	public long getSenderId() {
		return senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
