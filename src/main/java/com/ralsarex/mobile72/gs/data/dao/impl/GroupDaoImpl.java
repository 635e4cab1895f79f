/*
 * Reads an account's contact groups with raw SQL through the inherited DAO.
 */
package com.ralsarex.mobile72.gs.data.dao.impl;

import android.content.Context;

import com.ralsarex.mobile72.gs.data.model.Group;
import com.ralsarex.mobile72.gs.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

/**
 * Contact groups (table groups).
 */
public class GroupDaoImpl extends BaseDaoImpl<Group> {

	public GroupDaoImpl(Context context) {
		super(new DBHelper(context), Group.class);
	}

	/**
	 * The account's groups whose type is in grouptype, a parenthesised list such as "('1','2')".
	 */
	public List<Group> querygroup(long accountId, String grouptype) {
		// grouptype is pasted into the SQL, not bound, so it must be a complete parenthesised
		// list; accountId is bound as a string.
		return rawQuery("select * from groups where accountId = ? and groupType in " + grouptype
				+ " order by _id", new String[] { String.valueOf(accountId) });
	}
}
