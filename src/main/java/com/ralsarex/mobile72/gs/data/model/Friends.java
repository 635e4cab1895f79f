/*
 * Splits members into the class group list and the friend group list.
 */
package com.ralsarex.mobile72.gs.data.model;

import java.util.List;

public class Friends {
	/**
	 * 班级群组成员
	 */
	public List<FriendMem> class_members;
	/**
	 * 亲友群组成员
	 */
	public List<FriendMem> friend;
}
