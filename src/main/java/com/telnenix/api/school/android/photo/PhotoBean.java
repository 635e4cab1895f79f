/*
 * Holds one photo's album, image, owner and address fields and presents them through StreamBean as
 * image content. The photo id serves as the stream id, the large image address as content and the
 * caption as title.
 */
package com.telnenix.api.school.android.photo;

import com.telnenix.api.school.android.common.ResponseBean;
import com.telnenix.api.school.android.common.StreamBean;

public class PhotoBean extends ResponseBean implements StreamBean {
	/**
	 * 相册ID
	 */
	public long aid;
	/**
	 * 图片ID
	 */
	public long pid;
	/**
	 * 小图地址
	 */
	public String url_tiny;
	/**
	 * 大图地址
	 */
	public String url_large;
	/**
	 * 头像地址
	 */
	public String url_head;
	/**
	 * 评论数
	 */
	public int comment_count;
	/**
	 * 浏览数
	 */
	public int view_count;
	/**
	 * 用户ID
	 */
	public long uid;
	/**
	 * 说明
	 */
	public String caption;
	/**
	 * 时间
	 */
	public String time;
	
	@Override
	public long getId() {
		return pid;
	}

	/**
	 * Only the large address is exposed here; the tiny and head addresses stay in the public
	 * fields.
	 */
	@Override
	public String getContent() {
		return url_large;
	}

	@Override
	public String getTimestamp() {
		return time;
	}

	@Override
	public String getTitle() {
		return caption;
	}

	@Override
	public String getMimeType() {
		return StreamBean.MIME_IMAGE;
	}

	@Override
	public int getCommentCount() {
		return comment_count;
	}

}
