/*
 * Checks the user content provider's field URIs: an id appended to the group, user or account URI
 * selects rows by that column and is combined with the caller's selection. Three users are
 * inserted through the provider, then read back by group and account and by user id, and finally
 * deleted by account.
 */
package com.ralsarex.mobile72.gs.data.provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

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
public class UserContentProviderTest {

	/**
	 * Builds a user whose name is derived from its id, so rows can be told apart when read back.
	 */
	private static User user(long id, long accountId, long groupId) {
		User u = new User();
		u.id = id;
		u.name = "user" + id;
		u.accountId = accountId;
		u.groupId = groupId;
		return u;
	}

	private static int count(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void fieldUrisSelectTheirRows() {
		Robolectric.setupContentProvider(UserContentProvider.class,
				"com.ralsarex.mobile72.gs.data.provider.usercontentprovider");
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		cr.insert(UserContentProvider.CONTENT_URI, UserTable.getUserContentValues(user(100, 3, 7)));
		cr.insert(UserContentProvider.CONTENT_URI, UserTable.getUserContentValues(user(101, 3, 8)));
		cr.insert(UserContentProvider.CONTENT_URI, UserTable.getUserContentValues(user(102, 4, 7)));

		// Group 7 holds users 100 and 102; the accountId selection keeps only 100, which belongs
		// to account 3.
		Cursor c = cr.query(Uri.withAppendedPath(UserContentProvider.GROUPID_FIELD_CONTENT_URI, "7"),
				UserTable.TABLE_COLUMNS, "accountId = ?", new String[] { "3" }, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// parseCursor reads the current row, so moveToFirst has to come before it.
		assertEquals(100, UserTable.parseCursor(c).id);
		c.close();

		assertEquals(1, count(cr.query(ContentUris.withAppendedId(UserContentProvider.USERID_FIELD_CONTENT_URI, 101),
				new String[] { "userId", "name" }, null, null, null)));
		// Account 3 owns users 100 and 101, so two rows go and only 102 remains for the full query
		// below.
		assertEquals(2, cr.delete(Uri.withAppendedPath(UserContentProvider.ACCOUNTID_FIELD_CONTENT_URI, "3"), null, null));
		assertEquals(1, count(cr.query(UserContentProvider.CONTENT_URI, UserTable.TABLE_COLUMNS, null, null, null)));
	}
}
