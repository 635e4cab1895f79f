package com.ralsarex.mobile72.gs.im.engine;

/**
 * ChatSession represents a conversation with the user or chat at its address.
 */
public class ChatSession {
	
	/**
	 * The user or chat this conversation is with.
	 */
	private Address mAddress;
	
}
