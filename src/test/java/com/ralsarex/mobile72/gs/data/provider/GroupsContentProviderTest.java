/*
 * Checks the groups and users content providers' field URIs, where an id appended to the URI
 * selects by account, group id, group type or user id and is combined with the caller's own
 * selection. Four groups are seeded through GroupDaoImpl, which writes the table the groups
 * provider serves, and users are inserted through the user provider. A sub-select on the groups
 * table then limits which users count as chat contacts. Both providers must be registered with
 * Robolectric under their authorities before the resolver can reach them.
 */
package com.ralsarex.mobile72.gs.data.provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;

import com.ralsarex.mobile72.gs.data.dao.impl.GroupDaoImpl;
import com.ralsarex.mobile72.gs.data.model.Group;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.db.UserTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupsContentProviderTest {

	/**
	 * Inserts one group row through the DAO; groupId is the group's own number and is separate
	 * from the generated _id.
	 */
	private static void group(Context context, long accountId, long groupId, int type, String name) {
		Group g = new Group();
		g.accountId = accountId;
		g.groupId = groupId;
		g.groupType = type;
		g.groupName = name;
		new GroupDaoImpl(context).insert(g);
	}

	/**
	 * Returns the row count and closes the cursor, so no query in the test leaves one open.
	 */
	private static int count(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	/** The queries of the chat screens: an account's class groups, a group by id, a known contact. */
	@Test
	public void fieldUrisAndGroupTypesSelectTheirRows() {
		Robolectric.setupContentProvider(GroupsContentProvider.class,
				"com.ralsarex.mobile72.gs.data.provider.groupscontentprovider");
		Robolectric.setupContentProvider(UserContentProvider.class,
				"com.ralsarex.mobile72.gs.data.provider.usercontentprovider");
		Context context = RuntimeEnvironment.getApplication();
		ContentResolver cr = context.getContentResolver();
		group(context, 2001, 101, 3, "class");
		group(context, 2001, 4, 4, "friends");
		group(context, 2001, 7, 1, "contacts");
		group(context, 1001, 101, 3, "class");

		// Account 2001 has groups of types 3, 4 and 1; the extra selection keeps only the type 3
		// group, whose groupId 101 is column 1 of the projection.
		Cursor c = cr.query(ContentUris.withAppendedId(GroupsContentProvider.ACCOUNTID_FIELD_CONTENT_URI, 2001),
				new String[] { "_id", "groupId", "groupName" }, "groupType in ('3')", null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(101, c.getLong(1));
		c.close();
		// Group 101 exists under both accounts; accountId=? narrows the match to the row of 2001.
		assertEquals(1, count(cr.query(ContentUris.withAppendedId(GroupsContentProvider.GROUPID_FIELD_CONTENT_URI, 101),
				new String[] { "groupName" }, "accountId=?", new String[] { "2001" }, null)));
		// Group 4 belongs only to account 2001, so asking for it under 1001 finds nothing.
		assertEquals(0, count(cr.query(ContentUris.withAppendedId(GroupsContentProvider.GROUPID_FIELD_CONTENT_URI, 4),
				new String[] { "groupName" }, "accountId=?", new String[] { "1001" }, null)));
		// The type URI alone, with no selection, matches the class group of each account: two
		// rows.
		assertEquals(2, count(cr.query(ContentUris.withAppendedId(GroupsContentProvider.GROUPTYPE_FIELD_CONTENT_URI, 3),
				null, null, null, null)));

		// a chat contact counts only in a class, friend or school group (types 3, 4, 5)
		String chatGroups = "groupId in ( select groupId from groups WHERE groupType in ('3','4','5') )";
		// Each pair is a userId and a groupId, all under account 2001; user 3001 sits in group 7,
		// whose type is 1.
		for (long[] u : new long[][] { { 1001, 101 }, { 2002, 4 }, { 3001, 7 } }) {
			User user = new User();
			user.id = u[0];
			user.accountId = 2001;
			user.groupId = u[1];
			cr.insert(UserContentProvider.CONTENT_URI, UserTable.getUserContentValues(user));
		}
		// User 2002 is in group 4, which has type 4 and so falls inside the sub-select: one row.
		assertEquals(1, count(cr.query(ContentUris.withAppendedId(UserContentProvider.USERID_FIELD_CONTENT_URI, 2002),
				UserTable.TABLE_COLUMNS, chatGroups, null, null)));
		// User 3001 is in group 7 of type 1, outside the sub-select, so it is not a chat contact.
		assertEquals(0, count(cr.query(ContentUris.withAppendedId(UserContentProvider.USERID_FIELD_CONTENT_URI, 3001),
				UserTable.TABLE_COLUMNS, chatGroups, null, null)));

		// delete returns the number of rows removed: the three groups of account 2001, leaving
		// only the one of 1001.
		assertEquals(3, cr.delete(ContentUris.withAppendedId(GroupsContentProvider.ACCOUNTID_FIELD_CONTENT_URI, 2001), null, null));
		assertEquals(1, count(cr.query(GroupsContentProvider.CONTENT_URI, null, null, null, null)));
	}
}
