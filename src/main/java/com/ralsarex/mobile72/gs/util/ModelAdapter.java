/*
 * Copies a school API class and its members, field by field, into the app's Group and User models.
 */
package com.ralsarex.mobile72.gs.util;

import com.ralsarex.mobile72.gs.data.model.Group;
import com.ralsarex.mobile72.gs.data.model.User;
import com.telnenix.android.school.model._User;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts school API models into the app's stored models.
 */
public class ModelAdapter {

	/**
	 * A class from the school API as a contact group of the given type (1 home, 2 job), with its
	 * members as users of that group; a class sent without members gives an empty list.
	 */
	public static Group group(com.telnenix.android.school.model.Group g, int type) {
		Group group = new Group();
		group.groupId = g.getId();
		group.groupName = g.getName();
		group.groupType = type;
		group.groupMembers = new ArrayList<User>();
		List<_User> members = g.getMembers();
		if (members != null) {
			for (_User m : members) {
				User u = new User();
				u.id = m.getId();
				// Both the local id and remote_id take the member's API id.
				u.remote_id = m.getId();
				u.name = m.getName();
				u.type = m.getType();
				u.classname = m.getClazzname();
				u.groupId = g.getId();
				group.groupMembers.add(u);
			}
		}
		// The list size is used when members were sent. Otherwise the API's reported count is
		// kept, so a class with a count of 30 can come with an empty list.
		group.groupMembersCount = members != null ? members.size() : g.getMemberCount();
		return group;
	}
}
