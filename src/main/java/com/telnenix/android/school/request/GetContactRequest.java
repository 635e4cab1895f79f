/*
 * Builds the contacts command from two enums and two ids. Each enum's intValue is what goes into
 * the form, and all four fields are always sent.
 */
package com.telnenix.android.school.request;

import android.os.Bundle;

import com.telnenix.android.school.CommandType;

/**
 * 获取通讯录班级: the user's classes, the classes of a school, or one class with its members.
 */
public class GetContactRequest extends PostRequest {

	public static enum Type {
		HOME(1), JOB(2);

		private int intVal;

		Type(int intVal) {
			this.intVal = intVal;
		}

		public int intValue() {
			return intVal;
		}
	}

	public static enum GroupType {
		/** the user's own classes, without members */
		ONLY_GROUP(1),
		/** one class (groupid) with its members */
		SPECIFIED_GROUP(2),
		/** the classes of a school (schoolid), without members */
		SCHOOL_GROUPS(3);

		private int intVal;

		GroupType(int intVal) {
			this.intVal = intVal;
		}

		public int intValue() {
			return intVal;
		}
	}

	private Type type;
	private GroupType groupType;
	private long groupid;
	private long schoolid;

	/**
	 * Leaves groupid and schoolid at 0; SPECIFIED_GROUP and SCHOOL_GROUPS each need one of them,
	 * so those use the four-argument constructor.
	 */
	public GetContactRequest(Type type, GroupType groupType) {
		this(type, groupType, 0, 0);
	}

	public GetContactRequest(Type type, GroupType groupType, long groupid, long schoolid) {
		this.type = type;
		this.groupType = groupType;
		this.groupid = groupid;
		this.schoolid = schoolid;
	}

	@Override
	public void prepareParams(Bundle params) {
		params.putString("commandtype", CommandType.CONTACTS.stringValue());
		// For example (JOB, SPECIFIED_GROUP, 12, 0) gives type=2, grouptype=2, groupid=12,
		// schoolid=0. An unused id is still sent, as 0, and a null type or groupType fails here.
		params.putString("type", String.valueOf(type.intValue()));
		params.putString("grouptype", String.valueOf(groupType.intValue()));
		params.putString("groupid", String.valueOf(groupid));
		params.putString("schoolid", String.valueOf(schoolid));
	}
}
