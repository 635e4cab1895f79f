/*
 * Abstract base for received messages; each subclass reports through getType which kind of server
 * message it stands for, using the TYPE_ strings declared here.
 */
package com.ralsarex.mobile72.gs.im.bean;

/**
 * 接收消息的基类
 * 
 */
public abstract class MessageIn implements MessageBase {

	/** 消息 */
	public static final String TYPE_MESSAGE = "message";

	/** 好友列表 */
	public static final String TYPE_FRIENDS = "friends";

	/** 创建群组 */
	public static final String TYPE_CREATE_GROUP = "create_group";

	/** 退出群组 */
	public static final String TYPE_QUIT_GROUP = "quit_group";

	/** 错误 */
	public static final String TYPE_ERROR = "error";

	/** 消息传递状态返回 */
	public static final String TYPE_STATUS = "status";

	/**
	 * Error, for one, returns null here rather than one of these constants.
	 */
	public abstract String getType();

}
