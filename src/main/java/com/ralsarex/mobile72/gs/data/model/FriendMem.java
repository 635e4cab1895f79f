/*
 * Holds one member with id, name, type, avatar, phone and the group it belongs to.
 */
package com.ralsarex.mobile72.gs.data.model;

/**
 * A member of a class or friend group, as GetFriendGroup returns it (keys all lower case).
 */
public class FriendMem {
	public long id;
	public String name;
	public int type;
	/**
	 * 头像地址
	 */
	public String avatar;
	/**
	 * 电话
	 */
	public String dn;
	public long groupid;
	public String groupname;
}
