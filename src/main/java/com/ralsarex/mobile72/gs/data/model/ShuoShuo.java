/*
 * Holds one short post: id, message, time and comment count.
 */
package com.ralsarex.mobile72.gs.data.model;

public class ShuoShuo {
	/**
	 * 说说ID
	 */
	public long id;
	public String message;
	public String time;
	/**
	 * 评论次数
	 */
	public int comment_count;
}
