/*
 * Round-trips rows through the group, user and account DAOs on the Robolectric application context
 * in a single test. The group is inserted first and its generated row id becomes the user's
 * groupId, so the user queries depend on that step. The test then checks the type-filtered group
 * query, the per-group and common-contact user queries, a timestamp-cutoff query after an update,
 * and account existence and deletion through raw SQL.
 */
package com.ralsarex.mobile72.gs.data.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ralsarex.mobile72.gs.data.model.Account;
import com.ralsarex.mobile72.gs.data.model.Group;
import com.ralsarex.mobile72.gs.data.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaoImplTest {

	@Test
	public void insertedRowsAreFoundAgain() {
		Context context = RuntimeEnvironment.getApplication();
		GroupDaoImpl groupDao = new GroupDaoImpl(context);
		UserDaoImpl userDao = new UserDaoImpl(context);

		Group group = new Group();
		group.accountId = 5;
		group.groupType = 1;
		group.groupName = "class 1";
		group.checked = true;
		// insert returns the new row id and also writes it back into the group object, which this
		// assertion relies on.
		long groupRow = groupDao.insert(group);
		assertEquals(groupRow, group.get_id());

		// The second argument is a literal SQL in-list of group types, parentheses and quotes
		// included: type 1 falls inside ('1','2') but not inside ('3').
		List<Group> groups = groupDao.querygroup(5, "('1','2')");
		assertEquals(1, groups.size());
		assertEquals("class 1", groups.get(0).groupName);
		assertTrue(groups.get(0).checked);
		assertEquals(0, groupDao.querygroup(5, "('3')").size());

		User user = new User();
		user.id = 42;
		user.name = "Li";
		user.accountId = 5;
		user.groupId = groupRow;
		user.iscommon = 1;
		userDao.insert(user);
		// queryall selects by the group's generated row id from the insert above.
		List<User> members = userDao.queryall(groupRow);
		assertEquals(1, members.size());
		assertEquals(42, members.get(0).id);
		assertEquals("Li", members.get(0).name);
		// querycommon takes an in-list of the same literal form as querygroup; the one user,
		// stored with iscommon 1 under account 5, is the only match.
		assertEquals(1, userDao.querycommon(5, "('1')").size());

		User member = members.get(0);
		member.timestamp = "2024-01-02";
		userDao.update(member);
		// update has to persist the timestamp set on the queried copy. queryrecent then compares
		// it with the cutoff: it sorts after the first cutoff and before the second, so the
		// results are one row and then zero.
		assertEquals(1, userDao.queryrecent("2024-01-01", 5, "('1','2')").size());
		assertEquals(0, userDao.queryrecent("2024-01-03", 5, "('1','2')").size());

		AccountDaoImpl accountDao = new AccountDaoImpl(context);
		Account account = new Account();
		account.username = "teacher";
		account.userid = 9;
		accountDao.insert(account);
		// isExist runs the given SQL with bound arguments; the numeric userid is bound as a
		// string.
		assertTrue(accountDao.isExist("select * from account where userid = ?", new String[] { "9" }));
		accountDao.execSql("delete from account where userid = ?", new String[] { "9" });
		// find returning nothing shows the raw delete reached the same table that insert wrote.
		assertEquals(0, accountDao.find().size());
	}
}
