/*
 * Holds one comment: text, time and the commenting user.
 */
package com.ralsarex.mobile72.gs.data.model;

public class Comment {
	/**
	 * 评论
	 */
	public String text;
	/**
	 * 时间
	 */
	public String time;
	/**
	 * 用户信息
	 */
	public User user;
}
