/*
 * Queries an account's contacts with raw SQL: by group, the frequent ones, the recent ones and the
 * familiarity numbers. The frequent and recent queries filter on group type through a subquery on
 * groups, and group by userId so that a person in several groups appears once.
 */
package com.ralsarex.mobile72.gs.data.dao.impl;

import android.content.Context;

import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

/**
 * Contacts (table user). A contact's groupId is the _id of its row in groups; familiarity
 * numbers are stored with their type raised by User.FmlNumTypeBase.
 */
public class UserDaoImpl extends BaseDaoImpl<User> {

	public UserDaoImpl(Context context) {
		super(new DBHelper(context), User.class);
	}

	/**
	 * Members of one group.
	 */
	public List<User> queryall(long groupId) {
		return rawQuery("select * from user where groupId = ? order by _id",
				new String[] { String.valueOf(groupId) });
	}

	/**
	 * The account's frequent contacts (iscommon 1) in groups whose type is in grouptype, a
	 * parenthesised list such as "('1','2')"; one row per person.
	 */
	public List<User> querycommon(long accountId, String grouptype) {
		String account = String.valueOf(accountId);
		// The account id is bound twice, once for user and once inside the subquery on groups, so
		// the args array holds it twice.
		return rawQuery("select * from user where accountId = ? and iscommon = 1"
				+ " and groupId in (select _id from groups where accountId = ? and groupType in " + grouptype + ")"
				+ " group by userId order by _id", new String[] { account, account });
	}

	/**
	 * The account's contacts, in groups of the given types, last picked on or after date
	 * ("yyyy-MM-dd"), newest first; one row per person.
	 */
	public List<User> queryrecent(String date, long accountId, String grouptype) {
		String account = String.valueOf(accountId);
		// date is bound between the two account ids, matching the order of the placeholders.
		return rawQuery("select * from user where accountId = ? and timestamp >= ?"
				+ " and groupId in (select _id from groups where accountId = ? and groupType in " + grouptype + ")"
				+ " group by userId order by timestamp desc", new String[] { account, date, account });
	}

	/**
	 * The account's familiarity numbers.
	 */
	public List<User> queryFmlNum(long accountId) {
		return rawQuery("select * from user where accountId = ? and type > ? order by _id",
				new String[] { String.valueOf(accountId), String.valueOf(User.FmlNumTypeBase) });
	}

	public void deleteFmlNum(long accountId) {
		// Uses the same condition as queryFmlNum, so it removes exactly the rows that query
		// returns.
		execSql("delete from user where accountId = ? and type > ?",
				new Object[] { accountId, User.FmlNumTypeBase });
	}
}
