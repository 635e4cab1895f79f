/*
 * Chat contact inside a class, identified by user id and by the class's id and name.
 */
package com.ralsarex.mobile72.gs.data.chatbean;

public class ClassMember extends AbstractChatUser {
	private static final long serialVersionUID = 1L;
	/**
	 * userid
	 */
	public long id;
	/**
	 * 用户名
	 */
	public String name;
	/**
	 * 班级id
	 */
	public long class_id;
	/**
	 * 班级名称
	 */
	public String class_name;
}
