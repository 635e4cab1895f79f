/*
 * Incoming bean for the friends type, carrying the friend list decoded from JSON.
 */
package com.ralsarex.mobile72.gs.data.chatbean;

import java.util.List;

public class LoginSuccess extends BaseIn {
	private static final long serialVersionUID = 1L;
	public LoginSuccess(){
		this.type=BaseIn.TYPE_FRIENDS;
	}

	/**
	 * 好友列表
	 */
	public List<Friend> friends;
}
