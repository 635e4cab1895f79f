/*
 * Maps a contact group row: name, type, server groupId, owning account, member count and checked
 * flag.
 */
package com.ralsarex.mobile72.gs.data.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.util.List;

/**
 * A contact group of an account; its members are stored in the user table under groupId.
 */
@Table(name = "groups")
public class Group extends Base {
	@Column(name = "groupName")
	public String groupName;
	@Column(name = "groupType", type = "INTEGER")
	public int groupType;
	@Column(name = "groupId")
	public long groupId;
	@Column(name = "accountId")
	public long accountId;
	@Column(name = "groupMembersCount", type = "INTEGER")
	public int groupMembersCount;
	/**
	 * Declared boolean but given the INTEGER column type, like groupType. groupMembers has no
	 * column annotation, unlike the other fields.
	 */
	@Column(name = "checked", type = "INTEGER")
	public boolean checked;
	public List<User> groupMembers;
}
