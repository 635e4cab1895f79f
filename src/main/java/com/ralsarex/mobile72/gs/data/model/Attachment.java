/*
 * Carries the address of one image attached to a feed entry.
 */
package com.ralsarex.mobile72.gs.data.model;

public class Attachment {
	/**
	 * 图片地址
	 */
	public String scr;
}
