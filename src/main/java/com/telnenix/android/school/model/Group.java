package com.telnenix.android.school.model;

import java.util.List;

/**
 * A class (contact group); members are filled only when one group is asked for.
 */
public class Group {
	private long id;
	private String name;
	private int memberCount;
	private List<_User> members;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public List<_User> getMembers() {
		return members;
	}
}
