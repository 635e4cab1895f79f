/*
 * Holds one blog post's fields as public values and presents them through StreamBean. The blog id,
 * title, body, time and comment count back that interface. The summary, view and share counts and
 * author are reachable only through the fields.
 */
package com.telnenix.api.school.android.blog;

import com.ralsarex.mobile72.gs.data.model.User;
import com.telnenix.api.school.android.common.ResponseBean;
import com.telnenix.api.school.android.common.StreamBean;

public class BlogBean extends ResponseBean implements StreamBean {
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
	 * 浏览次数
	 */
	public int view_count;
	/**
	 * 分享次数
	 */
	public int share_count;
	/**
	 * 评论次数
	 */
	public int comment_count;
	/**
	 * 作者
	 */
	public User blog_user;
	/**
	 * 正文
	 */
	public String content;
	/**
	 * 时间
	 */
	public String timestamp;
	
	@Override
	public String getContent() {
		return content;
	}

	@Override
	public String getTimestamp() {
		return timestamp;
	}

	@Override
	public String getTitle() {
		return blog_title;
	}

	@Override
	public long getId() {
		return blog_id;
	}

	/**
	 * Blog posts always report text, so getContent here is body text, not an image address.
	 */
	@Override
	public String getMimeType() {
		return StreamBean.MIME_TEXT;
	}

	@Override
	public int getCommentCount() {
		return comment_count;
	}

}
