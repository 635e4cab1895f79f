/*
 * Holds a user's space summary: the user, friendship, and counts of moods, blogs, photos and
 * guestbook entries.
 */
package com.ralsarex.mobile72.gs.data.model;

public class SpaceInfo {
	public User user;
	/**
	 * 是否为好友
	 */
	public boolean isfriend;
	public int count_mood;
	public int count_blog;
	public int count_photo;
	public int count_guestbook;
}
