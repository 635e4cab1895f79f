/*
 * Gson fills the public fields, which are named as the reply's keys, and the StreamBean methods
 * map them onto a common item: message as content, time as timestamp, and always the text type.
 */
package com.telnenix.api.school.android.shuoshuo;

import com.telnenix.api.school.android.common.ResponseBean;
import com.telnenix.api.school.android.common.StreamBean;

/**
 * One 说说 post as returned by mood.get. It has no title.
 */
public class ShuoShuoBean extends ResponseBean implements StreamBean {
	/**
	 * 说说ID
	 */
	public long id;
	/**
	 * 内容
	 */
	public String message;
	/**
	 * 时间
	 */
	public String time;
	/**
	 * 评论数
	 */
	public int comment_count;

	@Override
	public long getId() {
		return id;
	}

	@Override
	public String getContent() {
		return message;
	}

	@Override
	public String getTimestamp() {
		return time;
	}

	@Override
	public String getTitle() {
		// Always null, so a caller that shows a title gets none for these posts.
		return null;
	}

	@Override
	public String getMimeType() {
		return StreamBean.MIME_TEXT;
	}

	@Override
	public int getCommentCount() {
		return comment_count;
	}

}
