/*
 * Holds one comment's id, text, time and author and maps them onto StreamBean. A comment has no
 * title and no comment count of its own, so those accessors return fixed values.
 */
package com.telnenix.api.school.android.comment;

import com.ralsarex.mobile72.gs.data.model.User;
import com.telnenix.api.school.android.common.ResponseBean;
import com.telnenix.api.school.android.common.StreamBean;

public class CommentBean extends ResponseBean implements StreamBean {
	/**
	 * 评论ID
	 */
	public long comment_id;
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
	
	@Override
	public long getId() {
		return comment_id;
	}

	@Override
	public String getContent() {
		return text;
	}

	@Override
	public String getTimestamp() {
		return time;
	}

	/**
	 * Comments carry no title, so this returns null rather than an empty string.
	 */
	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public String getMimeType() {
		return StreamBean.MIME_TEXT;
	}

	@Override
	public int getCommentCount() {
		return 0;
	}

}
