/*
 * Incoming-message subclass of MessageIn whose getType reports null instead of a type string.
 */
package com.ralsarex.mobile72.gs.im.bean;

public class Error extends MessageIn {

	@Override
	public String getType() {
		return null;
	}
	
}
