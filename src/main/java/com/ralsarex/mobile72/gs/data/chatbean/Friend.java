/*
 * Chat friend with a user id, a name and the group string it is filed under.
 */
package com.ralsarex.mobile72.gs.data.chatbean;

public class Friend extends AbstractChatUser {
	private static final long serialVersionUID = 1L;
	/**
	 * 分组字符串
	 */
	public String group;
	/**
	 * userid
	 */
	public long id;
	/**
	 * 用户名
	 */
	public String name;
}
