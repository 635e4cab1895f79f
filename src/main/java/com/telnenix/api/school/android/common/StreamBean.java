/*
 * Shared accessors for blog, comment and photo records; getMimeType says whether getContent is
 * text or an image.
 */
package com.telnenix.api.school.android.common;

public interface StreamBean {
	public static final String MIME_TEXT = "text";
	public static final String MIME_IMAGE = "image";
	
	public long getId();
	public String getContent();
	public String getTimestamp();
	public String getTitle();
	public String getMimeType();
	public int getCommentCount();
}
