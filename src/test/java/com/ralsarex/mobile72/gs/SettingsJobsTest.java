/*
 * Drives the settings tab, the personal-data screens, the community home, offer ordering and token
 * refresh end to end, against the server that StandInServer sets up. Each test signs in through
 * the launched login screen and opens screens directly. It taps tiles, buttons or list rows, then
 * takes the intent the screen started with started and opens it. Every intent must be consumed in
 * order, because each started call removes one. Server replies come asynchronously and are awaited
 * with until or untilToast, which pump the main looper. Tests that change server state (nickname,
 * password, advertised version) put it back in a finally block, so later tests still see the
 * seeded accounts.
 */
package com.ralsarex.mobile72.gs;

import static com.ralsarex.mobile72.gs.StartApp.idle;
import static com.ralsarex.mobile72.gs.StartApp.open;
import static com.ralsarex.mobile72.gs.StartApp.signIn;
import static com.ralsarex.mobile72.gs.StartApp.started;
import static com.ralsarex.mobile72.gs.StartApp.text;
import static com.ralsarex.mobile72.gs.StartApp.tile;
import static com.ralsarex.mobile72.gs.StartApp.type;
import static com.ralsarex.mobile72.gs.StartApp.until;
import static com.ralsarex.mobile72.gs.StartApp.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.activity.CheapieActivity;
import com.ralsarex.mobile72.gs.activity.CheapieListActivity;
import com.ralsarex.mobile72.gs.activity.DynamicTabHost;
import com.ralsarex.mobile72.gs.activity.FamiliarityNumTab;
import com.ralsarex.mobile72.gs.activity.FeedBackActivity;
import com.ralsarex.mobile72.gs.activity.HomeActivity;
import com.ralsarex.mobile72.gs.activity.Home_GSActivity;
import com.ralsarex.mobile72.gs.activity.LoginActivity;
import com.ralsarex.mobile72.gs.activity.LoginAdminActivity;
import com.ralsarex.mobile72.gs.activity.PersonalDataActivity;
import com.ralsarex.mobile72.gs.activity.PersonalNickActivity;
import com.ralsarex.mobile72.gs.activity.PersonalPasswordActivity;
import com.ralsarex.mobile72.gs.activity.SendPhotoActivity;
import com.ralsarex.mobile72.gs.activity.SetActivity;
import com.ralsarex.mobile72.gs.activity.SmsActivity;
import com.ralsarex.mobile72.gs.activity.Tab_GRSZ;
import com.ralsarex.mobile72.gs.activity.WriteActivity;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.model.CheapieOrder;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.db.ManagerDb;
import com.ralsarex.mobile72.gs.im.app.ThreadsList;
import com.ralsarex.mobile72.gs.im.common.Ws;
import com.ralsarex.mobile72.gs.services.RefreshTokenService;
import com.ralsarex.mobile72.gs.util.FileUtil;
import com.telnenix.android.school.model.Group;
import com.telnenix.android.school.model.School;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Token;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import standin.SettingsOps;
import standin.StandInServer;

/** Settings (Tab_GRSZ, SetActivity), the community home, offers and token refresh. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends StartApp.StandInTest {

	// ---- helpers ----
	private static void click(Activity a, int id) {
		// performClick runs the listener at once; idle then runs what the listener posted to the
		// main looper, such as dialogs or activity starts, before the test looks at the screen.
		a.findViewById(id).performClick();
		idle();
	}

	/** The CustomDialog shown last, checked to be showing this message. */
	private static Dialog dialog(String message) {
		// getLatestDialog returns the last dialog created even if it was dismissed, so isShowing
		// is asserted, and the message check makes sure it is the expected dialog before a caller
		// presses its buttons.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(message, text(d, R.id.message));
		return d;
	}

	private static void item(AdapterView<?> list, int position) {
		// The row view is built from the adapter rather than taken from laid-out children, and
		// position is passed as both position and id, so a listener reading either sees the same
		// index.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Stores a received message in the chat store as ChatService does; the rows then stored. */
	private static int storeChatMessage() {
		// The columns make one received message row; the tests rely only on a row existing, not on
		// its contents.
		ContentValues cv = new ContentValues();
		cv.put("sender_id", 1001L);
		cv.put("body", "晚上好");
		cv.put("is_inbound", 1);
		cv.put("type", 1);
		cv.put("sent_time", System.currentTimeMillis());
		cv.put("received_time", System.currentTimeMillis());
		cv.put("group_id", 0L);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Ws.MessageTable.CONTENT_URI, cv);
		// Returns the total row count after the insert, so a result above zero only shows the
		// store is not empty before a logout is expected to clear it.
		return chatRows();
	}

	private static int chatRows() {
		// Null projection and selection return every message row; the cursor is closed after
		// counting so it does not stay open across tests.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Ws.MessageTable.CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static File file(String name) {
		// The login and user files the app stores (token, user, xxttoken, xxtuser) are checked by
		// their path under the app's files directory.
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
	}

	// ---- 1. personal data: nickname, avatar ----
	@Test
	public void personalDataChangesTheNicknameAndStartsTheAvatarScreen() throws Exception {
		// parent2 is used because its seeded nickname is asserted below and restored afterwards.
		signIn("parent2", "p222222");
		Tab_GRSZ tab = open(Tab_GRSZ.class);
		// Tile 0 must start the contacts action; started consumes that intent so the next started
		// call returns tile 1's intent.
		tile(tab, 0);
		assertEquals("com.ralsarex.mobile72.gs.contacts.view", started(tab).getAction());
		tile(tab, 1);
		PersonalDataActivity data = open(started(tab), PersonalDataActivity.class);
		TextView nick = data.findViewById(R.id.personal_nickname);
		String before = nick.getText().toString();
		assertEquals("张华家长", before);
		// The nickname changes on the server, so the finally block writes the old one back even
		// when an assertion fails.
		try {
			click(data, R.id.personal_nick_wrapper);
			Intent toNick = started(data);
			PersonalNickActivity edit = open(toNick, PersonalNickActivity.class);
			type(edit, R.id.editText, "华华妈妈");
			click(edit, R.id.submit_button);
			until(edit::isFinishing);
			assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
			// Robolectric does not pass results between activities by itself; the edit screen's
			// result code is fed to the data screen so its result handler refreshes the label.
			shadowOf(data).receiveResult(toNick, shadowOf(edit).getResultCode(), null);
			assertEquals("华华妈妈", nick.getText().toString());
			// Three copies must agree: the label, the client's cached user and the user file saved
			// on disk.
			assertEquals("华华妈妈", ChmobileApplication.client.getUser(data).nickname);
			assertEquals("华华妈妈", FileUtil.loadUser(file("user").getPath()).nickname);
		} finally {
			ChmobileApplication.client.editnickname(data, before);
		}

		click(data, R.id.personal_head_wrapper);
		// Item 1 of the chooser list leads to the avatar action, whose intent carries type 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent avatar = started(data);
		assertEquals("com.ralsarex.mobile72.gs.photo.avatar", avatar.getAction());
		assertEquals(1, avatar.getIntExtra("type", -1));
	}

	// ---- 1. password, with its rules ----
	@Test
	public void passwordChangeRefusesAMismatchAndAWrongOldPasswordThenTheNewOneSignsIn() throws Exception {
		// Three attempts in order: mismatched new passwords, a wrong old password, then the
		// correct one.
		signIn("parent1", "p111111");
		PersonalDataActivity data = open(PersonalDataActivity.class);
		click(data, R.id.personal_password_wrapper);
		PersonalPasswordActivity pwd = open(started(data), PersonalPasswordActivity.class);

		type(pwd, R.id.old_password_input, "p111111");
		type(pwd, R.id.new_password_input, "n111111");
		type(pwd, R.id.new_password_second_input, "n111112");
		click(pwd, R.id.submit_button);
		// Asserted without waiting, which shows the mismatch is caught before any request is sent.
		assertEquals("新密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());

		// The second new field is made to match, so only the old password is wrong this time; that
		// check needs the server reply, hence untilToast.
		type(pwd, R.id.old_password_input, "wrong");
		type(pwd, R.id.new_password_second_input, "n111111");
		click(pwd, R.id.submit_button);
		untilToast("原密码错误");
		assertFalse(pwd.isFinishing());

		// changed becomes true only after the screen finishes, so the finally block swaps the
		// password back only when the server really changed it.
		boolean changed = false;
		try {
			type(pwd, R.id.old_password_input, "p111111");
			click(pwd, R.id.submit_button);
			until(pwd::isFinishing);
			changed = true;
			assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
			assertEquals(Activity.RESULT_OK, shadowOf(pwd).getResultCode());
			try {
				// The old password must no longer sign in; getOAuth2AccessToken reports the
				// refusal by throwing ClientException.
				ChmobileApplication.client.getOAuth2AccessToken(pwd, "GS_parent1", "p111111");
				fail("the old password still signs in");
			} catch (ClientException expected) {
			}
			// the next start signs in by itself with the stored (new) password
			StartApp.restart();
			// With a 6 second settle, the stored login must carry the launch straight to
			// Home_GSActivity without the login screen.
			assertEquals(Home_GSActivity.class, StartApp.launch(6).getClass());
			assertEquals(1, ChmobileApplication.i_sq);
		} finally {
			if (changed) {
				// Swaps the password back to the seeded value; the test treats an error value of
				// "1" as that call having succeeded.
				assertEquals("1", ChmobileApplication.client.pwdset(pwd, "n111111", "p111111").error);
			}
		}
	}

	// ---- 2. feedback ----
	@Test
	public void feedbackIsSentAndAcknowledged() throws Exception {
		signIn("teacher1", "t123456");
		Tab_GRSZ tab = open(Tab_GRSZ.class);
		tile(tab, 2);
		FeedBackActivity fb = open(started(tab), FeedBackActivity.class);
		// The nanoTime suffix makes the text unique, so lastFeedback matching it proves this run's
		// submission reached the server.
		String text = "希望增加作业提醒 " + System.nanoTime();
		type(fb, R.id.editText, text);
		click(fb, R.id.submit_button);
		until(fb::isFinishing);
		assertEquals("发送成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(text, SettingsOps.lastFeedback("teacher1"));
	}

	// ---- 3. check for update ----
	@Test
	public void checkForUpdateSaysLatestOrOffersTheNewerVersion() throws Exception {
		signIn("parent2", "p222222");
		Tab_GRSZ tab = open(Tab_GRSZ.class);
		// For a parent, tile 3 is the update check; with the server's default version it reports
		// the app is already the latest.
		tile(tab, 3);
		untilToast("已经是最新版本");
		// The server now advertises version 2; the finally block resets it with null so other
		// tests get the default answer.
		StandInServer.setVersion(2, 0);
		try {
			tile(tab, 3);
			// The check answers asynchronously, so the wait lasts until a dialog with a message
			// view is showing before dialog() inspects it.
			until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
			dialog("发现新版本,您需要更新吗?").findViewById(R.id.button1).performClick();
			Intent open = started(tab);
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			// The download link is built from the server base URL, and button1 opens it with
			// ACTION_VIEW.
			assertEquals(System.getProperty("server.url") + "/download/gs.apk", open.getDataString());
		} finally {
			StandInServer.setVersion(null, 0);
		}
	}

	// ---- 4. about, log out ----
	@Test
	public void aboutShowsTheVersionAndLogOutClearsTheStoredLoginAndChats() throws Exception {
		Activity home = signIn("teacher1", "t123456");
		Tab_GRSZ tab = open(Tab_GRSZ.class);
		// With home set as parent, the logout started from the tab is recorded on home, which is
		// where started reads it.
		shadowOf(tab).setParent(home);
		// Tile 5 shows the about dialog with the version text.
		tile(tab, 5);
		assertTrue(text(ShadowDialog.getLatestDialog(), R.id.message).contains("版本:v1.0"));
		// These preconditions make the checks after logout meaningful: both token files and at
		// least one chat row exist beforehand.
		assertTrue(file("xxttoken").exists() && file("token").exists());
		assertTrue(storeChatMessage() > 0);

		tile(tab, 4);
		dialog("您确认要退出当前账号吗?").findViewById(R.id.button1).performClick();
		assertEquals("com.ralsarex.mobile72.gs.login", started(home).getAction());
		for (String f : Arrays.asList("token", "user", "xxttoken", "xxtuser")) {
			assertFalse(f, file(f).exists());
		}
		assertNull(ChmobileApplication.mXxtUser);
		assertEquals(0, chatRows());
		StartApp.restart();
		// After restart with nothing stored, the launch must stop at LoginActivity within 2
		// seconds.
		assertEquals(LoginActivity.class, StartApp.launch(2).getClass());
	}

	// ---- 4. clear cache (admins) ----
	@Test
	public void clearCacheEmptiesTheLocalSchoolsClassesAndUsers() throws Exception {
		// The admin login screen is used; its login must lead to Home_GSActivity.
		assertEquals(Home_GSActivity.class,
				StartApp.signIn(open(LoginAdminActivity.class), "schooladmin", "s123456", 2).getClass());
		// Stored schools, classes and users are keyed by the signed-in user's id, as a string here
		// and as a long for insertUsers.
		String me = String.valueOf(ChmobileApplication.mXxtUser.getId());
		ManagerDb db = ChmobileApplication.mManagerDb;
		School school = new School();
		school.setId(1);
		school.setName("阳光小学");
		db.insertSchool(me, Arrays.asList(school));
		Group group = new Group();
		group.setId(101);
		group.setName("一年级(1)班");
		// The same "1" passed here is used below to read the groups back.
		db.insertGroup(me, "1", 1, Arrays.asList(group));
		User user = new User();
		user.id = 1001;
		user.name = "王老师";
		db.insertUsers(Long.parseLong(me), 101, Arrays.asList(user));
		// One user is stored under class 101 before the cache is cleared.
		assertEquals(1, db.getContactUsers(me, "101").size());
		// a new list that fails to store (a school or class without a name) leaves the stored one
		assertThrows(IllegalArgumentException.class, () -> db.insertSchool(me, Arrays.asList(new School())));
		assertThrows(IllegalArgumentException.class, () -> db.insertGroup(me, "1", 1, Arrays.asList(new Group())));
		// After the failed inserts, the earlier school and class rows are still the stored ones.
		assertEquals("阳光小学", db.getContactSchools(me).get(0).getName());
		assertEquals("一年级(1)班", db.getContactGroups(me, "1").get(0).getName());

		Tab_GRSZ tab = open(Tab_GRSZ.class);
		// An admin's grid has 4 tiles, so tile 3 here clears the cache, while for a parent tile 3
		// is the update check.
		assertEquals(4, ((android.widget.GridView) tab.findViewById(R.id.grid)).getAdapter().getCount());
		tile(tab, 3);
		untilToast("缓存已清除");
		// All three lists for this user must be empty once the toast confirms the clear.
		assertTrue(db.getContactSchools(me).isEmpty());
		assertTrue(db.getContactGroups(me, "1").isEmpty());
		assertTrue(db.getContactUsers(me, "101").isEmpty());
	}

	// ---- 5. the community home ----
	@Test
	public void communityHomeMenusOpenTheirScreensAndSettingsSignsOut() throws Exception {
		signIn("teacher1", "t123456");
		// HomeActivity is built directly with i_xxt set to 1, and must show the signed-in
		// teacher's name.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("i_xxt", 1)).setup().get();
		assertEquals("王老师", text(home, R.id.name));
		// back arms the exit for three seconds, each time it is pressed alone
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Each 3.3 second wait outlasts the three-second window, so every press is a first press;
		// the screen must not finish and the process must not be killed.
		for (int i = 0; i < 3; i++) {
			home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			assertFalse(home.isFinishing());
			Thread.sleep(3300);
		}
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		AdapterView<?> menu = home.findViewById(R.id.homemenu);
		assertEquals(6, menu.getAdapter().getCount());
		// Pairs of menu position and expected target: a class for explicit intents, an action
		// string for implicit ones. Position 4 comes last so set ends up holding the SetActivity
		// intent.
		Object[][] menus = { { 0, DynamicTabHost.class }, { 1, SmsActivity.class }, { 2, SmsActivity.class },
				{ 3, "com.ralsarex.mobile72.gs.contacts.view" }, { 5, CheapieListActivity.class },
				{ 4, SetActivity.class } };
		Intent set = null;
		for (Object[] m : menus) {
			item(menu, (Integer) m[0]);
			set = started(home);
			assertTrue(m[1].toString(), m[1] instanceof String ? m[1].equals(set.getAction())
					: ((Class<?>) m[1]).getName().equals(set.getComponent().getClassName()));
			// Positions 1 and 2 start the same SmsActivity and differ only in query_type, which
			// equals the position.
			if (m[1] == SmsActivity.class) {
				assertEquals(m[0], set.getIntExtra("query_type", 0));
			}
		}

		AdapterView<?> top = home.findViewById(R.id.hometopmenu);
		Object[] tops = { FamiliarityNumTab.class, ThreadsList.class, WriteActivity.class, SendPhotoActivity.class,
				"com.ralsarex.mobile72.gs.sms.new" };
		for (int i = 0; i < tops.length; i++) {
			// Top-menu entries react to their image button, not to a row click.
			top.getAdapter().getView(i, null, top).findViewById(R.id.ItemImageBtn).performClick();
			idle();
			if (tops[i] == SendPhotoActivity.class) {
				// The photo entry first shows a chooser; item 0 leads to SendPhotoActivity.
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			}
			Intent next = started(home);
			assertTrue(tops[i].toString(), tops[i] instanceof String ? tops[i].equals(next.getAction())
					: ((Class<?>) tops[i]).getName().equals(next.getComponent().getClassName()));
		}

		// settings: log out returns result 2, and the home signs out
		SetActivity settings = open(set, SetActivity.class);
		assertTrue(storeChatMessage() > 0);
		click(settings, R.id.rl_loginout);
		dialog("您确认要退出当前账号吗?").findViewById(R.id.button1).performClick();
		assertTrue(settings.isFinishing());
		assertEquals(0, chatRows());
		// Result code 2 is how the settings screen tells the home that the user logged out.
		assertEquals(2, shadowOf(settings).getResultCode());
		// The result is delivered by hand; the home then starts the login action, clears mUser,
		// deletes the token file and finishes.
		shadowOf(home).receiveResult(set, shadowOf(settings).getResultCode(), null);
		assertEquals("com.ralsarex.mobile72.gs.login", started(home).getAction());
		assertNull(ChmobileApplication.mUser);
		assertFalse(file("token").exists());
		assertTrue(home.isFinishing());
	}

	// ---- 6. offers ----
	private static CheapieListActivity offers() throws InterruptedException {
		// The offer list loads from the server, so the helper waits until its three seeded rows
		// are there.
		CheapieListActivity list = open(CheapieListActivity.class);
		AdapterView<?> rows = list.findViewById(R.id.list);
		until(() -> rows.getAdapter().getCount() == 3);
		return list;
	}

	/** Which rows of the offer list show "ordered". */
	private static String ordered(CheapieListActivity list) {
		// One character per row, Y when the ordered mark is visible; for example "Y-Y" means rows
		// 0 and 2 are ordered.
		AdapterView<?> rows = list.findViewById(R.id.list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			sb.append(rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_isorder)
					.getVisibility() == View.VISIBLE ? "Y" : "-");
		}
		return sb.toString();
	}

	/** Confirms the list's choice and starts the order screen it opens, with its frequencies loaded. */
	private static CheapieActivity confirm(CheapieListActivity list) throws InterruptedException {
		// The OK button opens the order screen for the selected offers, which then loads its two
		// frequency rows.
		click(list, R.id.cheapie_btn_ok);
		CheapieActivity order = open(started(list), CheapieActivity.class);
		AdapterView<?> freq = order.findViewById(R.id.list);
		until(() -> freq.getAdapter().getCount() == 2);
		return order;
	}

	@Test
	public void offersAreOrderedAtAFrequencyAndCancelled() throws Exception {
		signIn("parent1", "p111111");
		CheapieListActivity list = offers();
		assertEquals("---", ordered(list));
		// Rows 0 and 2 are selected, and the order screen names both of them.
		item(list.findViewById(R.id.list), 0);
		item(list.findViewById(R.id.list), 2);
		CheapieActivity order = confirm(list);
		assertEquals("美食餐饮,丽人化妆", text(order, R.id.tv_ordername));

		// no frequency chosen: refused
		click(order, R.id.btn_order);
		// Asserted at once, so the missing frequency is caught before any request is sent.
		assertEquals("请选择频度", ShadowToast.getTextOfLatestToast());
		assertFalse(order.isFinishing());

		// Frequency row 1 is chosen before ordering again.
		item(order.findViewById(R.id.list), 1);
		click(order, R.id.btn_order);
		until(order::isFinishing);
		assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
		Intent sent = order.getIntent();
		// Feeding the result back marks rows 0 and 2 on this list, and a newly loaded list proves
		// the server kept the order.
		shadowOf(list).receiveResult(sent, shadowOf(order).getResultCode(), null);
		assertEquals("Y-Y", ordered(list));
		assertEquals("Y-Y", ordered(offers()));

		// choosing none only offers to cancel all
		list = offers();
		order = confirm(list);
		assertEquals(View.INVISIBLE, order.findViewById(R.id.btn_order).getVisibility());
		assertEquals("全部退订", text(order, R.id.btn_unorder));
		click(order, R.id.btn_unorder);
		until(order::isFinishing);
		// After cancelling all, a newly loaded list shows no row ordered.
		assertEquals("---", ordered(offers()));

		// one offer alone (ordertype 0): its order button orders it
		CheapieOrder one = (CheapieOrder) ((AdapterView<?>) offers().findViewById(R.id.list)).getAdapter().getItem(1);
		// The order screen is opened directly with the single offer as the cheapieorder extra.
		order = open(new Intent(RuntimeEnvironment.getApplication(), CheapieActivity.class).putExtra("cheapieorder", one));
		AdapterView<?> freq = order.findViewById(R.id.list);
		until(() -> freq.getAdapter().getCount() == 2);
		item(freq, 0);
		click(order, R.id.btn_order);
		until(order::isFinishing);
		// Only row 1 is now ordered.
		assertEquals("-Y-", ordered(offers()));
	}

	// ---- 7. token refresh ----
	@Test
	public void refreshTokenServiceExchangesTheRefreshTokenAndStoresTheNewToken() throws Exception {
		signIn("parent2", "p222222");
		ChmobileApplication app = ChmobileApplication.getApplication();
		// The current token is kept so the wait below can tell when a different one has been
		// stored.
		Token old = ChmobileApplication.client.getAccessToken();
		// The service is built by hand and its binder registered, so the bindService call made
		// during dorefreshtoken reaches this instance.
		RefreshTokenService service = Robolectric.buildService(RefreshTokenService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, RefreshTokenService.class), service.onBind(null));
		StandInServer.expireTokens();

		app.dorefreshtoken();
		// The null check covers the time before the token file has been written; the wait ends
		// once the file holds a token different from the old one.
		until(() -> {
			Token stored = FileUtil.loadToken(file("token").getPath());
			return stored != null && !stored.getToken().equals(old.getToken());
		});
		// The client's in-memory token must match the stored one, and a user request made with it
		// must still return parent2's name.
		assertEquals(FileUtil.loadToken(file("token").getPath()).getToken(),
				ChmobileApplication.client.getAccessToken().getToken());
		assertEquals("张华家长", ChmobileApplication.client.getUser(app).name);
	}
}
