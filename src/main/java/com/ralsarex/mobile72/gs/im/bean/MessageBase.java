/*
 * Common supertype of MessageIn and MessageOut, holding the three media kind strings for text,
 * pictures and audio.
 */
package com.ralsarex.mobile72.gs.im.bean;

public interface MessageBase {
	
	public static final String MIMETYPE_TEXT = "text";
	public static final String MIMETYPE_PIC = "pic";
	public static final String MIMETYPE_AUDIO = "audio";
}
