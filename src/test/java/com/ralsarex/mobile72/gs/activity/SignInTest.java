/*
 * Drives the sign-in screens and the school API through Robolectric against StandInServer: launch
 * with a stored login and the update dialog, user and admin login with saved accounts,
 * find-password, token expiry, and the API's own refusals. The static helpers chain together:
 * submit types an account, presses login and returns the Intent the screen starts; home checks
 * that Intent targets Home_GSActivity and builds it; signIn picks the login screen by admin type
 * and feeds both. Tests that change server state (version, passwords, tokens) put it back in
 * finally blocks, so later tests still find the known passwords and no pending update.
 */
package com.ralsarex.mobile72.gs.activity;

import static com.ralsarex.mobile72.gs.StartApp.idleUntil;
import static com.ralsarex.mobile72.gs.StartApp.open;
import static com.ralsarex.mobile72.gs.StartApp.started;
import static com.ralsarex.mobile72.gs.StartApp.text;
import static com.ralsarex.mobile72.gs.StartApp.tile;
import static com.ralsarex.mobile72.gs.StartApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.StartApp;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.model.Account;
import com.ralsarex.mobile72.gs.recever.LoginRecever;
import com.telnenix.android.school.SchoolApi;
import com.telnenix.android.school.exception.SchoolException;
import com.telnenix.android.school.model.VersionInfo;
import com.telnenix.android.school.request.AuthenticationRequest;
import com.telnenix.android.school.request.VerificationSmsRequest;
import com.telnenix.android.school.request.VersionRequest;
import com.telnenix.android.school.request._FindPasswordRequest;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Token;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Launch, login, admin login, find password and token expiry against the in-process stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends StartApp.StandInTest {

	@Before
	public void freshProcess() {
		// Clears the static admin flag that an admin sign-in sets, so every test starts as a plain
		// user.
		ChmobileApplication.isAdmin = false;
	}

	// ---- helpers (HomeTest uses signIn too) ----
	/** Clicks the view and runs the screen's work until it shows a toast; its text (or null). */
	static String toastAfterClick(Activity a, int id) throws InterruptedException {
		// The count is taken before the click, so the wait below ends only on a new toast; an
		// earlier toast with the same text cannot satisfy it.
		int shown = ShadowToast.shownToastCount();
		a.findViewById(id).performClick();
		// Gives idleUntil a limit of 4000; if no toast comes the result is null, so an equality
		// assertion fails on null instead of reading a stale toast.
		return idleUntil(() -> ShadowToast.shownToastCount() != shown, 4000) ? ShadowToast.getTextOfLatestToast() : null;
	}

	/** Types the account into a login screen, presses login and returns the screen it opens (or null). */
	static Intent submit(Activity login, String name, String password) throws InterruptedException {
		type(login, R.id.input_username, name);
		type(login, R.id.input_password, password);
		login.findViewById(R.id.btn_login).performClick();
		// A refused login starts nothing, so this returns null; the wrong-password case relies on
		// that.
		return StartApp.next(login, 10);
	}

	static ActivityController<Home_GSActivity> home(Intent intent) {
		// Fails here with a clear message when the login led somewhere other than the home, before
		// building it.
		assertEquals(Home_GSActivity.class.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so its views are filled
		// before callers read them.
		return Robolectric.buildActivity(Home_GSActivity.class, intent).setup();
	}

	/** Signs in through LoginActivity (admins through LoginAdminActivity, type 4 or 5) and opens the home. */
	static ActivityController<Home_GSActivity> signIn(String name, String password, int adminType)
			throws InterruptedException {
		// Type 0 is a plain user; every other value goes through the admin screen.
		if (adminType == 0) {
			return home(submit(open(LoginActivity.class), name, password));
		}
		LoginAdminActivity admin = open(LoginAdminActivity.class);
		// Only type 5 ticks the agent-admin box; type 4, or any other non-zero type, leaves it as
		// the screen opens.
		if (adminType == 5) {
			admin.findViewById(R.id.checkbox_agentadmin).performClick();
		}
		return home(submit(admin, name, password));
	}

	/** Sets a user's password on the server through find-password with the code it sends. */
	static void setPassword(String name, String userType, String password) throws Exception {
		// Works through the API instead of the screens: sendSms makes the server issue a code, and
		// lastCode reads that code back to complete the reset.
		SchoolApi api = ChmobileApplication.getXxtApi();
		api.sendSms(new VerificationSmsRequest(name));
		api.getBackPassword(new _FindPasswordRequest(name, userType, StandInServer.lastCode(name), password));
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	// ---- jobs ----
	@Test
	public void launchWithStoredLoginReachesHomeOrTheUpdateDialog() throws Exception {
		// The first launch needs a sign-in, which stores the token and user; after a restart,
		// launch alone must reach the home.
		assertEquals(Home_GSActivity.class, StartApp.signIn(StartApp.launch(3), "teacher1", "t123456", 10).getClass());
		StartApp.restart();
		assertEquals(Home_GSActivity.class, StartApp.launch(6).getClass());
		try {
			// Server version 2 with floor 0: an app below version 2 but not below 0 is offered an
			// optional update, as the checkUpdate rule test at the end shows.
			StandInServer.setVersion(2, 0);
			StartApp.restart();
			Activity splash = StartApp.launch(6);
			assertEquals(SplashActivity.class, splash.getClass());
			Dialog update = ShadowDialog.getLatestDialog();
			assertEquals("发现新版本,您需要更新吗?", text(update, R.id.message));
			// Choosing later dismisses the optional update, and the splash then goes on to the
			// home.
			update.findViewById(R.id.button2).performClick(); // later
			assertEquals(Home_GSActivity.class, StartApp.follow(splash, 6).getClass());

			// Raising the floor to 2 makes the same app version fall below it, so the update
			// becomes forced.
			StandInServer.setVersion(2, 2);
			StartApp.restart();
			splash = StartApp.launch(6);
			assertEquals(SplashActivity.class, splash.getClass());
			update = ShadowDialog.getLatestDialog();
			assertEquals("发现新版本,您需要后才能使用！", text(update, R.id.message));
			assertEquals("退出程序", text(update, R.id.button2));
			// A forced update offers only the exit button and cannot be cancelled, so the splash
			// never moves on.
			assertFalse(shadowOf(update).isCancelable());
		} finally {
			// Null clears the version, so launches in other tests see no update dialog.
			StandInServer.setVersion(null, 0);
		}
	}

	@Test
	public void loginChecksInputReachesHomeAndOffersTheAccountNextTime() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		// Empty fields are refused on the device before any request, username first and then
		// password.
		assertEquals(string(R.string.username_cant_null), toastAfterClick(login, R.id.btn_login));
		type(login, R.id.input_username, "teacher1");
		assertEquals(string(R.string.password_cant_null), toastAfterClick(login, R.id.btn_login));
		type(login, R.id.input_password, "wrong");
		// The server's refusal message reaches the user as the toast text.
		assertEquals("用户名或密码错误", toastAfterClick(login, R.id.btn_login));
		assertNull(StartApp.next(login, 2));

		// This sign-in saves teacher1's account, which the login screen then offers.
		assertEquals("王老师", text(signIn("teacher1", "t123456", 0).get(), R.id.name));
		login = open(LoginActivity.class);
		ListView accounts = login.findViewById(R.id.accounts_list);
		login.findViewById(R.id.show_accounts_image).performClick();
		assertTrue(accounts.isShown());
		// One saved account, the one from the sign-in just above.
		assertEquals(1, accounts.getAdapter().getCount());
		// Tapping the saved account fills in both the name and the password.
		accounts.performItemClick(accounts.getChildAt(0), 0, 0);
		assertEquals("teacher1", text(login, R.id.input_username));
		assertEquals("t123456", text(login, R.id.input_password));

		// Typing another account over the filled fields still signs in as that account.
		assertEquals("李明家长", text(home(submit(login, "parent1", "p111111")).get(), R.id.name));
	}

	@Test
	public void loginLinksOpenAdminLoginAndFindPassword() {
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.admin_login_view).performClick();
		assertEquals(LoginAdminActivity.class.getName(), started(login).getComponent().getClassName());
		login = open(LoginActivity.class);
		login.findViewById(R.id.find_pwd_view).performClick();
		assertEquals(FindPasswordActivity.class.getName(), started(login).getComponent().getClassName());
	}

	@Test
	public void adminLoginAdmitsSchoolAndAgentAdminsAndRefusesTeachers() throws Exception {
		// Type 4 signs in as a school admin, which sets the admin flag checked next.
		assertEquals("赵校长", text(signIn("schooladmin", "s123456", 4).get(), R.id.name));
		assertTrue(ChmobileApplication.isAdmin());
		assertEquals("钱管理员", text(signIn("agentadmin", "a123456", 5).get(), R.id.name));

		// the password changes on the server; logging in with the new one updates the saved account
		try {
			// The password changes on the server only, so the saved account still holds the old
			// one until the next sign-in.
			setPassword("agentadmin", "5", "a654321");
			signIn("agentadmin", "a654321", 5);
			LoginAdminActivity saved = open(LoginAdminActivity.class);
			ListView accounts = saved.findViewById(R.id.accounts_list);
			// Two entries, schooladmin then agentadmin: the new sign-in updated agentadmin's entry
			// in place instead of adding a third.
			assertEquals(2, accounts.getAdapter().getCount());
			Account agent = (Account) accounts.getAdapter().getItem(1);
			assertEquals("agentadmin", agent.username);
			assertEquals("a654321", agent.getPasswords());
		} finally { // the password other tests know
			setPassword("agentadmin", "5", "a123456");
		}

		LoginAdminActivity admin = open(LoginAdminActivity.class);
		type(admin, R.id.input_username, "teacher1");
		type(admin, R.id.input_password, "t123456");
		// the first try's progress is cancelled with back; the second's closes when it ends
		admin.findViewById(R.id.btn_login).performClick();
		// Cancelling the progress dialog does not stop the request; its refusal toast still
		// arrives, and untilToast waits for it.
		ShadowDialog.getLatestDialog().cancel();
		StartApp.untilToast(string(R.string.login_check_noadmin));
		// toastAfterClick needs a new toast, so this checks the second try on its own.
		assertEquals(string(R.string.login_check_noadmin), toastAfterClick(admin, R.id.btn_login));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A teacher on the admin screen is refused and no screen opens.
		assertNull(StartApp.next(admin, 2));
	}

	@Test
	public void findPasswordSetsANewPasswordWithTheCodeSent() throws Exception {
		FindPasswordActivity find = open(FindPasswordActivity.class);
		type(find, R.id.find_password_username_edit, "parent2");
		// Requesting a code for parent2 makes the server issue one, read back below through
		// lastCode.
		assertTrue(toastAfterClick(find, R.id.find_password_get_vcode_btn).startsWith("验证码已发送"));
		type(find, R.id.find_password_vcode_edit, "wrong");
		type(find, R.id.find_password_newpwd_edit, "p2new");
		type(find, R.id.find_password_renewpwd_edit, "p2new");
		find.findViewById(R.id.find_password_parent_radio).performClick();
		try {
			// A wrong code is refused and the password stays unchanged.
			assertEquals("验证码错误", toastAfterClick(find, R.id.find_password_submit_btn));
			type(find, R.id.find_password_vcode_edit, StandInServer.lastCode("parent2"));
			assertEquals("密码已重置，请用新密码登录", toastAfterClick(find, R.id.find_password_submit_btn));
			assertEquals("张华家长", text(signIn("parent2", "p2new", 0).get(), R.id.name));
		} finally { // the password other tests know
			// Restores parent2's password through the API with user type "3".
			setPassword("parent2", "3", "p222222");
		}
	}

	@Test
	public void anExpiredTokenLeadsBackToLoginAndClearsTheStoredLogin() throws Exception {
		ActivityController<Home_GSActivity> home = signIn("teacher1", "t123456", 0);
		File files = home.get().getFilesDir();
		// A sign-in stores the token in the app's files directory.
		assertTrue(new File(files, "xxttoken").exists());
		// After this every token issued so far is refused by the server.
		StandInServer.expireTokens();
		// the user opens the inbox from the home's tile; its request is refused and reaches doError
		Activity tab = tile(open(Tab_JXHD.class), 1);
		SmsActivity box = open(started(tab), SmsActivity.class);
		// The refused request makes the inbox start an Intent and finish itself.
		Intent expired = StartApp.next(box, 10);
		assertTrue(box.isFinishing());
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(expired, 0);
		assertEquals(Home_GSActivity.class.getName(), target.activityInfo.name);
		// The target is the home in single-top mode, so a running home receives the Intent through
		// onNewIntent; newIntent below delivers it that way.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, target.activityInfo.launchMode);

		home.newIntent(expired);
		Intent login = started(home.get());
		assertEquals(LoginActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(login, 0).activityInfo.name);
		assertTrue(home.get().isFinishing());
		// Both stored files are deleted, so the next launch has no login to reuse and stops at the
		// login screen.
		assertFalse(new File(files, "xxttoken").exists());
		assertFalse(new File(files, "xxtuser").exists());
		StartApp.restart();
		assertEquals(LoginActivity.class, StartApp.launch(3).getClass());
		// the login receiver, outside any activity, opens the login screen in a task of its own
		new LoginRecever().onReceive(RuntimeEnvironment.getApplication(), new Intent());
		// The receiver starts the screen from the application, not from an activity, so the Intent
		// is read from the application's shadow.
		login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(login, 0).activityInfo.name);
	}

	// ---- rules ----
	@Test
	public void serversRefuseWrongPasswordsAndUnknownOrExpiredTokens() throws Exception {
		SchoolApi api = ChmobileApplication.getXxtApi();
		try {
			// Only the password is wrong; the other arguments are fixed request values.
			api._authorize(new AuthenticationRequest("teacher1", "wrong", 0, "m", "35", "imei", "20260101", 0));
			fail();
		} catch (SchoolException e) {
			assertEquals(SchoolException.TYPE_REFUSED, e.getExceptionType());
			assertEquals("用户名或密码错误", e.getMessage());
		}
		try {
			// The OAuth client reports the same wrong password as HTTP status 400 in a
			// ClientException, not as a typed SchoolException.
			ChmobileApplication.client.getOAuth2AccessToken(RuntimeEnvironment.getApplication(), "GS_teacher1", "wrong");
			fail();
		} catch (ClientException e) {
			assertEquals(400, e.getStatusCode());
		}

		// A token the server never issued is refused as expired.
		api.setAccessToken("unknown");
		assertTokenRefused(api);
		ChmobileApplication.client.setAccessToken(new Token("{\"access_token\":\"unknown\"}"));
		try {
			ChmobileApplication.client.getUser(RuntimeEnvironment.getApplication());
			fail();
		} catch (ClientException e) {
			assertEquals(400, e.getStatusCode()); // doError's token-expiry path
		}

		// After a valid sign-in the user is readable; expiring tokens then makes this same valid
		// token refused.
		api._authorize(new AuthenticationRequest("teacher1", "t123456", 0, "m", "35", "imei", "20260101", 0));
		assertEquals("王老师", api._getUser().getName());
		StandInServer.expireTokens();
		assertTokenRefused(api);
	}

	/**
	 * Passes only when _getUser throws with the token-expired type; a normal return reaches
	 * fail().
	 */
	private static void assertTokenRefused(SchoolApi api) {
		try {
			api._getUser();
			fail();
		} catch (SchoolException e) {
			assertEquals(SchoolException.TYPE_TOKEN_EXPIRED, e.getExceptionType());
		}
	}

	@Test
	public void anUpdateIsOfferedBelowTheServersVersionAndForcedBelowItsFloor() throws Exception {
		// Version 3 with floor 2: a client at 1 is below the floor and forced, 2 is offered an
		// optional update, and 3 or 4 get none.
		StandInServer.setVersion(3, 2);
		try {
			SchoolApi api = ChmobileApplication.getXxtApi();
			// Only the middle field of the request differs between these calls, and the outcome
			// follows it.
			VersionInfo v = api.checkUpdate(new VersionRequest("SN,1,key"));
			assertTrue(v.isUpdate() && v.isForce());
			v = api.checkUpdate(new VersionRequest("SN,2,key"));
			assertTrue(v.isUpdate() && !v.isForce());
			assertFalse(api.checkUpdate(new VersionRequest("SN,3,key")).isUpdate());
			assertFalse(api.checkUpdate(new VersionRequest("SN,4,key")).isUpdate());
		} finally {
			// Null clears the version so other tests see no update.
			StandInServer.setVersion(null, 0);
		}
	}
}
