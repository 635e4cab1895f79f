/*
 * Sender of a chat message, as nested under Message.from: id and name.
 */
package com.ralsarex.mobile72.gs.data.chatbean;

import java.io.Serializable;

public class Member implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
     * 消息发送者id
     */
	public long id;
	/**
	 * 消息发送者名
	 */
	public String name;
}
