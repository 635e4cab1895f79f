/*
 * Holds one blog post: id, title, summary, body, time, and comment and share counts.
 */
package com.ralsarex.mobile72.gs.data.model;

public class Blog {
	/**
	 * 博客ID
	 */
	public long blog_id;
	/**
	 * 博客标题
	 */
	public String blog_title;
	/**
	 * 博客简介
	 */
	public String blog_summary;
	/**
	 * 正文
	 */
	public String content;
	/**
	 * 时间
	 */
	public String timestamp;
	/**
	 * 评论次数
	 */
	public int comment_count;
	/**
	 * 分享次数
	 */
	public int share_count;
}
