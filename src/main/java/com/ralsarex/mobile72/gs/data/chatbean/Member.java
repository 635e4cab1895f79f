package com.ralsarex.mobile72.gs.data.chatbean;

/**
 * Sender of a Message; only id and name are carried.
 */
public class Member {
	/**
     * 消息发送者id
     */
	public long id;
	/**
	 * 消息发送者名
	 */
	public String name;
}
