/*
 * Holds one guestbook message: id, sender, content and time.
 */
package com.ralsarex.mobile72.gs.data.model;

public class LeaveMessage {
	/**
	 * 留言ID
	 */
	public long id;
	/**
	 * 留言人
	 */
	public User sender;
	public String content;
	public String timestamp;
}
