/*
 * Incoming chat message bean, unrelated to android.os.Message. The constructor presets type to
 * TYPE_MESSAGE, and group_id marks group messages.
 */
package com.ralsarex.mobile72.gs.data.chatbean;

public class Message extends BaseIn {
	public Message(){
		this.type=BaseIn.TYPE_MESSAGE;
	}
	/**
     * 消息发送者
     */
	public Member from;
	/**
	 * 消息内容
	 */
	public String content;
	/**
	 * 消息类型
	 */
	public String msg_type;
	/**
	 * 消息时间戳
	 */
	public String timestamp;
	/**
	 * 是否是聊组消息 ，聊组消息为组id
	 */
	public long group_id;
	
	/**
	 * 消息内容类型，value为txt或者 picture,或者audio
	 */
	public String content_type;
}
