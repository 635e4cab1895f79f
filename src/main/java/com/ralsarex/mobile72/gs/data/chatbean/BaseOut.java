/*
 * Base for outgoing chat JSON; decodechatout reads action to choose Login or SendMsg.
 */
package com.ralsarex.mobile72.gs.data.chatbean;

import java.io.Serializable;

public class BaseOut implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static transient String ACTION_LOGIN = "login";
	public static transient String ACTION_SEND = "send";
	
	public String action;
	
	public BaseOut(){
	}
}
