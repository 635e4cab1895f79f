/*
 * Holds a feed entry with its author, text, update time and attachments, plus a comment count and
 * the latest comments nested in Comments.
 */
package com.ralsarex.mobile72.gs.data.model;

import java.util.List;

/**
 * One feed entry. feed_type: 1 日志, 2 说说, 3 留言, 4 照片, 5 班级留言; source_id is the id of
 * that blog, mood or album.
 */
public class Dynamic {
	public int feed_type;
	public long source_id;
	/**
	 * "1" 表示转载
	 */
	public String prefix;
	public User user;
	public String title;
	public String description;
	public String update_time;
	public Comments comments;
	public List<Attachment> attachment;

	public static class Comments {
		/**
		 * 评论总数
		 */
		public int count;
		/**
		 * 最新的几条评论
		 */
		public List<Comment> comment;
	}
}
