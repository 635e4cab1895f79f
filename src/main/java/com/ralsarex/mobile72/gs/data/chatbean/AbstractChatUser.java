/*
 * Serializable base for chat contacts, sharing only the online status string.
 */
package com.ralsarex.mobile72.gs.data.chatbean;

import java.io.Serializable;

public abstract class AbstractChatUser implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * 是否在线
	 */
	public String status;
}
