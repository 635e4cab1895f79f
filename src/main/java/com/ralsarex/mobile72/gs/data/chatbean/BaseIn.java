/*
 * Base for incoming chat JSON; ProtocolFactory reads type first, matching a TYPE_ constant, to
 * pick the subclass to reparse into.
 */
package com.ralsarex.mobile72.gs.data.chatbean;

import java.io.Serializable;

public class BaseIn implements Serializable {
	private static final long serialVersionUID = 1L;
	public BaseIn(){
		
	}
	
	public static transient String TYPE_ERROR="login";
	public static transient String TYPE_FRIENDS="friends";
	public static transient String TYPE_STATUS="status";
	public static transient String TYPE_MESSAGE="message";
	
	public String type;
}
