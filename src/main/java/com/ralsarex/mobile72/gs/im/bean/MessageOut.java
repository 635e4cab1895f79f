/*
 * Abstract base for messages sent to the server, naming the requested operation by one of the
 * ACTION_ strings.
 */
package com.ralsarex.mobile72.gs.im.bean;

/**
 * 发送消息的基类
 * 
 */
public abstract class MessageOut implements MessageBase{
	/** 登录 */
	public static final String ACTION_LOGIN = "login";
	/** 发送消息 */
	public static final String ACTION_SEND = "send";
	/** 建立群组 */
	public static final String ACTION_CREATE_GROUP = "create_group";
	/** 退出群组 */
	public static final String ACTION_QUIT_GROUP = "quit_group";
	
	/** type */
	protected String action;
	
	/**
	 * Returns the operation this message requests; subclasses can back it with the protected
	 * action field.
	 */
	public abstract String getAction();
}
