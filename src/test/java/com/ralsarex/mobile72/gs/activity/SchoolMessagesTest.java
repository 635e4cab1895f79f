/*
 * Exercises the school-message screens reached from the home tabs' tiles: browsing boxes with
 * paging, pull-to-refresh, the month filter and offline caching; search; reading, replying,
 * forwarding and favouriting; and composing to picked contacts, including as an admin. Messages
 * from other users are sent with separate SchoolApi clients that authorize directly, and delivery
 * is checked by querying each recipient's inbox by content. Every text carries a per-run TAG so
 * that content searches match only this run's messages. Lists are located by the loadTask tag on
 * their PullDownView, and their contents are read from the adapter rather than from the views.
 */
package com.ralsarex.mobile72.gs.activity;

import static com.ralsarex.mobile72.gs.StartApp.idleUntil;
import static com.ralsarex.mobile72.gs.StartApp.open;
import static com.ralsarex.mobile72.gs.StartApp.signIn;
import static com.ralsarex.mobile72.gs.StartApp.started;
import static com.ralsarex.mobile72.gs.StartApp.text;
import static com.ralsarex.mobile72.gs.StartApp.tile;
import static com.ralsarex.mobile72.gs.StartApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.StartApp;
import com.ralsarex.mobile72.gs.activity.base.BaseSmsActivity;
import com.ralsarex.mobile72.gs.app.Constants;
import com.ralsarex.mobile72.gs.util.CacheUtil;
import com.ralsarex.mobile72.gs.util.DateFormatUtil;
import com.ralsarex.mobile72.gs.widget.PullDownView;
import com.telnenix.android.school.SchoolApi;
import com.telnenix.android.school.model.Sms;
import com.telnenix.android.school.request.AuthenticationRequest;
import com.telnenix.android.school.request.QueryFavSmsRequest;
import com.telnenix.android.school.request.QuerySmsRequest.QueryInboxSmsRequest;
import com.telnenix.android.school.request.QuerySmsType;
import com.telnenix.android.school.request.SmsRequest.SmsType;
import com.telnenix.android.school.request.TextSmsRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The school-message jobs from the home tabs' tiles, against the in-process stand-in. Other users'
 * messages come from a second school client signed in as them; texts carry a per-run tag.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolMessagesTest extends StartApp.StandInTest {
	/**
	 * nanoTime modulo 1000000 lies in 0..999999, which needs at most four base-36 digits; for
	 * example 46656 gives "#1000". The tag therefore adds at most five characters to each text.
	 */
	private static final String TAG = "#" + Long.toString(System.nanoTime() % 1000000, 36);

	@Test
	public void browseBoxPagesRefreshesPicksMonthAndKeepsFirstPage() throws Exception {
		SchoolApi teacher = as("teacher1", "t123456");
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		// One message is dated last month, so the month filter later has exactly one row to find.
		send(teacher, SmsType.JOB, 2002, "上月" + TAG, DateFormatUtil.format2(lastMonth.getTime()));
		for (int i = 1; i <= 30; i++) {
			send(teacher, SmsType.JOB, 2002, "办公" + i + TAG, now());
		}
		signIn("parent2", "p222222");
		Activity tab = open(Tab_BKDX.class);
		SmsActivity box = open(started(tile(tab, 1)), SmsActivity.class);
		PullDownView inbox = list(box, 0);
		// The first page holds 25 of the 30 current-month messages, newest first, so the 30th sent
		// is on top.
		until(() -> shown(inbox).size() > 0);
		assertEquals(25, shown(inbox).size());
		assertEquals("办公30" + TAG, shown(inbox).get(0));
		assertEquals("点击加载更多", footerText(inbox));

		// the last row loads the next page; a short page stops paging
		footer(inbox).performClick();
		until(() -> shown(inbox).size() > 25);
		assertEquals(30, shown(inbox).size());
		assertEquals("办公1" + TAG, shown(inbox).get(29));
		assertEquals("没有更多了", footerText(inbox));

		// pulling down reloads the first page
		send(teacher, SmsType.JOB, 2002, "新到" + TAG, now());
		// Pulling down reloads only the first page, so the list shrinks back to 25 with the newest
		// message on top.
		pull(inbox);
		until(() -> shown(inbox).get(0).equals("新到" + TAG));
		assertEquals(25, shown(inbox).size());

		// the month picker shows only that month's messages
		box.findViewById(R.id.tv_month).performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		// Stepping the picker back one month and confirming refetches the inbox for that month
		// only.
		picker.findViewById(R.id.month_minus).performClick();
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> shown(inbox).size() == 1);
		assertEquals(Arrays.asList("上月" + TAG), shown(inbox));
		assertEquals(DateFormatUtil.getmonth2(lastMonth), text(box, R.id.tv_month));

		// the first page is cached under user_type_box_month and shown offline
		assertTrue(CacheUtil.isExistDataCache(box, "2002_2_0_" + DateFormatUtil.getmonth(Calendar.getInstance())));
		// With no active network, the reopened box must fill from that cached first page: 25 rows,
		// the newest first.
		shadowOf((ConnectivityManager) box.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PullDownView offline = list(open(started(tile(tab, 1)), SmsActivity.class), 0);
		until(() -> shown(offline).size() > 0);
		assertEquals(25, shown(offline).size());
		assertEquals("新到" + TAG, shown(offline).get(0));
	}

	@Test
	public void searchFindsTheMatchingMessages() throws Exception {
		SchoolApi teacher = as("teacher1", "t123456");
		send(teacher, SmsType.HOME_SCHOOL_INTERACT_NOTIFICATION, 2001, "春游通知" + TAG, now());
		send(teacher, SmsType.HOME_SCHOOL_INTERACT_NOTIFICATION, 2001, "家长会通知" + TAG, now());
		signIn("parent1", "p111111");
		Activity tab = open(Tab_JXHD.class);
		SmsActivity box = open(started(tile(tab, 1)), SmsActivity.class);
		box.findViewById(R.id.searchmsg_btn).performClick();
		SmsSearchActivity search = open(started(box), SmsSearchActivity.class);
		PullDownView found = (PullDownView) search.findViewById(R.id.list);

		search.findViewById(R.id.btSearch).performClick();
		// The condition never becomes true, so this just runs the looper for 300 ms, giving an
		// empty search time to do nothing.
		idleUntil(() -> false, 300);
		assertEquals(View.GONE, search.findViewById(R.id.searchlist_layout).getVisibility());

		type(search, R.id.smssearch_edit, "春游通知" + TAG);
		search.findViewById(R.id.btSearch).performClick();
		until(() -> shown(found).size() > 0);
		assertEquals(Arrays.asList("春游通知" + TAG), shown(found));

		type(search, R.id.smssearch_edit, "没有这条" + TAG);
		search.findViewById(R.id.btSearch).performClick();
		// A search with no match raises the no-results toast and leaves the list empty.
		until(() -> "无搜索结果".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, shown(found).size());
	}

	@Test
	public void readReplyForwardFavouriteAndUnfavourite() throws Exception {
		SchoolApi teacher = as("teacher1", "t123456");
		String text = "明天带雨伞" + TAG;
		send(teacher, SmsType.HOME_SCHOOL_INTERACT_NOTIFICATION, 2001, text, now());
		signIn("parent1", "p111111");
		Activity tab = open(Tab_JXHD.class);
		SmsActivity box = open(started(tile(tab, 1)), SmsActivity.class);
		PullDownView inbox = list(box, 0);
		until(() -> shown(inbox).contains(text));
		SmsDetailActivity detail = open(click(box, inbox, text), SmsDetailActivity.class);
		assertEquals(text, text(detail, R.id.sms_content));
		assertEquals("发件人:", text(detail, R.id.contact_label));
		assertEquals("王老师", text(detail, R.id.contact_name));
		// The time is shown as yyyy-MM-dd HH:mm:ss.
		assertTrue(text(detail, R.id.smstime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		// reply: the sender is the fixed recipient
		detail.findViewById(R.id.smsreply_btn).performClick();
		SmsNewActivity reply = open(started(detail), SmsNewActivity.class);
		assertEquals("王老师", text(reply, R.id.contact_name));
		// In a reply the recipient is fixed, so the add-contact button is hidden.
		assertEquals(View.INVISIBLE, reply.findViewById(R.id.contact_add).getVisibility());
		type(reply, R.id.sms_edit, "收到" + TAG);
		reply.findViewById(R.id.titlebtn_send).performClick();
		until(() -> reply.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// The reply reached the teacher, found with a content search over the current month's
		// home-school inbox.
		assertEquals(1, teacher.getSmsInbox(new QueryInboxSmsRequest(QuerySmsType.HOME_SCHOOL_INTERACT_ALL,
				DateFormatUtil.getmonth(Calendar.getInstance()), 0, "收到" + TAG)).size());

		// forward: compose with the text
		detail.findViewById(R.id.smsforward_btn).performClick();
		SmsNewActivity forward = open(started(detail), SmsNewActivity.class);
		assertEquals(text, text(forward, R.id.sms_edit));

		// favourite from the inbox: into the home-school favourites (type 2), not the office ones
		detail.findViewById(R.id.smsfav_btn).performClick();
		until(() -> detail.isFinishing());
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		SchoolApi mine = box.getXxtApi();
		// A favourite made from the home-school inbox lands in that type's favourites and not in
		// the job favourites.
		assertEquals(1, mine.getSmsFavbox(new QueryFavSmsRequest(QuerySmsType.HOME_SCHOOL_INTERACT_ALL, 0, text)).size());
		assertEquals(0, mine.getSmsFavbox(new QueryFavSmsRequest(QuerySmsType.JOB, 0, text)).size());
		SmsActivity favourites = open(started(tile(tab, 3)), SmsActivity.class);
		PullDownView favs = list(favourites, 2);
		until(() -> shown(favs).contains(text));
		// Opening the favourites box stores its first page under this key, which the offline steps
		// below rely on.
		assertTrue(CacheUtil.isExistDataCache(favourites, "2001_1_2"));

		// a pull while offline shows the error and keeps the list and its cache
		ConnectivityManager net = (ConnectivityManager) favourites.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// With no network, a pull only shows the error toast, and both the rows already shown and
		// the cache stay intact.
		shadowOf(net).setActiveNetworkInfo(null);
		pull(favs);
		until(() -> "网络不可用，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(favs).contains(text));
		PullDownView cached = list(open(started(tile(tab, 3)), SmsActivity.class), 2);
		until(() -> shown(cached).contains(text));
		assertTrue(shown(cached).contains(text));
		// The saved network info is restored so the later pulls reach the server again.
		shadowOf(net).setActiveNetworkInfo(online);

		// un-favourite from the favourites box; pulling down shows it gone
		SmsDetailActivity fav = open(click(favourites, favs, text), SmsDetailActivity.class);
		fav.findViewById(R.id.smsfav_btn).performClick();
		until(() -> fav.isFinishing());
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		pull(favs);
		// The un-favourited message disappears only once the list is pulled down again.
		until(() -> !shown(favs).contains(text));
		assertFalse(shown(favs).contains(text));
	}

	@Test
	public void composeToPickedContactReachesTheirInbox() throws Exception {
		signIn("teacher1", "t123456");
		Activity tab = open(Tab_JXHD.class);
		SmsNewActivity compose = open(started(tile(tab, 0)), SmsNewActivity.class);
		// The counter starts at 210 characters and counts down as text is typed.
		assertEquals("210", text(compose, R.id.tv_text_limit));
		compose.findViewById(R.id.titlebtn_send).performClick();
		// Send checks the recipient first, so with no contact picked the empty text is never
		// reached.
		assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());

		// the picker fills its store from user.getcontacts and lists the home-school groups
		ContactsActivity contacts = pickFirst(compose);
		ExpandableListAdapter a = ((ExpandableListView) contacts.findViewById(R.id.expandablelistview))
				.getExpandableListAdapter();
		assertEquals(Arrays.asList("一年级(1)班", "一年级(2)班"), Arrays.asList(
				groupName(a, 0), groupName(a, 1)));
		assertEquals("已选1人", text(contacts, R.id.title));
		assertEquals("李明家长等1人", text(compose, R.id.contact_name));
		assertEquals("已选:1人", text(compose, R.id.contact_num));

		compose.findViewById(R.id.titlebtn_send).performClick();
		assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());
		String text = "请按时交作业" + TAG;
		type(compose, R.id.sms_edit, text);
		// Each typed character takes one off the limit; for example a six-character text plus a
		// five-character tag leaves 199.
		assertEquals(String.valueOf(210 - text.length()), text(compose, R.id.tv_text_limit));
		compose.findViewById(R.id.titlebtn_send).performClick();
		until(() -> compose.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		List<Sms> got = as("parent1", "p111111").getSmsInbox(new QueryInboxSmsRequest(
				QuerySmsType.HOME_SCHOOL_INTERACT_ALL, DateFormatUtil.getmonth(Calendar.getInstance()), 0, text));
		assertEquals(1, got.size());
		assertEquals("王老师", got.get(0).getSenderName());

		// a teacher forwards a parent's message as an office message to a colleague
		String asked = "作业本丢了" + TAG;
		// The parent sends to the teacher so that the teacher has a parent message to forward.
		send(as("parent1", "p111111"), SmsType.SEND_BY_PARENT, 1001, asked, now());
		// Forward option 1 starts the compose screen with query_type 2, so the picker lists office
		// contacts and its first member is the admin.
		Intent forwarded = forwardFromInbox(tab, asked, 1);
		assertEquals(2, forwarded.getIntExtra("query_type", -1));
		SmsNewActivity forward = open(forwarded, SmsNewActivity.class);
		assertEquals(asked, text(forward, R.id.sms_edit));
		pickFirst(forward);
		assertEquals("赵校长等1人", text(forward, R.id.contact_name));
		forward.findViewById(R.id.titlebtn_send).performClick();
		until(() -> forward.isFinishing());
		assertEquals(1, as("schooladmin", "s123456").getSmsInbox(new QueryInboxSmsRequest(
				QuerySmsType.JOB, DateFormatUtil.getmonth(Calendar.getInstance()), 0, asked)).size());
	}

	/** Opens the compose screen's contact picker, picks the first group's first member and returns to it. */
	private static ContactsActivity pickFirst(Activity compose) throws InterruptedException {
		// The picker is started for a result, which the test opens itself and then delivers back
		// with callOnActivityResult, because Robolectric does not deliver results on its own.
		compose.findViewById(R.id.contact_add).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
		ContactsActivity contacts = open(pick.intent, ContactsActivity.class);
		ExpandableListView groups = (ExpandableListView) contacts.findViewById(R.id.expandablelistview);
		until(() -> groups.getExpandableListAdapter().getGroupCount() > 0);
		ExpandableListAdapter a = groups.getExpandableListAdapter();
		int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		// The clicked row view is built fresh from the adapter; only the flat position matters to
		// the picker's click handling.
		groups.performItemClick(a.getChildView(0, 0, false, null, groups), flat, 0);
		contacts.findViewById(R.id.titlebtn_ok).performClick();
		shadowOf(compose).callOnActivityResult(pick.requestCode, Activity.RESULT_OK,
				shadowOf(contacts).getResultIntent());
		return contacts;
	}

	@Test
	public void adminComposeToAClassReachesItsMembers() throws Exception {
		SchoolApi teacher = as("teacher1", "t123456");
		String received = "请转发全校" + TAG;
		send(teacher, SmsType.HOME_SCHOOL_INTERACT_NOTIFICATION, 4001, received, now());
		// The app is launched and the admin sign-in link is followed, so the home is reached as an
		// admin.
		Activity login = StartApp.launch(2);
		login.findViewById(R.id.admin_login_view).performClick();
		assertEquals(Home_GSActivity.class,
				StartApp.signIn(StartApp.follow(login, 2), "schooladmin", "s123456", 6).getClass());
		Activity tab = open(Tab_JXHD.class);

		// send message: pick "by class", then classes of the school from the server
		tile(tab, 0);
		// The send tile first asks how to address the message; item 1 picks sending by class.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		ManagerSmsNewActivity compose = open(started(tab), ManagerSmsNewActivity.class);
		compose.findViewById(R.id.contact_add).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
		// left while the schools load and come back to, the picker loads them again
		ManageContactsActivity classes = Robolectric.buildActivity(ManageContactsActivity.class, pick.intent)
				.create().start().resume().pause().stop().restart().resume().get();
		ExpandableListView list = (ExpandableListView) classes.findViewById(R.id.list);
		until(() -> list.getExpandableListAdapter().getGroupCount() > 0);
		// Clicking the first group expands the school, which fetches its classes.
		list.performItemClick(list, 0, 0);
		until(() -> list.getExpandableListAdapter().getChildrenCount(0) > 0);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		assertEquals(2, a.getChildrenCount(0));
		// a refresh drops the classes held and fetches them again when the school is opened
		shadowOf(classes).clickMenuItem(Menu.FIRST);
		until(() -> a.getChildrenCount(0) == 0);
		assertEquals(0, a.getChildrenCount(0));
		list.performItemClick(list, 0, 0);
		until(() -> a.getChildrenCount(0) == 2);
		View first = a.getChildView(0, 0, false, null, list);
		assertEquals("一年级(1)班", text(first, R.id.name));
		first.findViewById(R.id.selectchild).performClick();
		classes.findViewById(R.id.titlebtn_ok).performClick();
		shadowOf(compose).callOnActivityResult(pick.requestCode, Activity.RESULT_OK,
				shadowOf(classes).getResultIntent());
		assertEquals("已选:1人", text(compose, R.id.contact_num));
		String text = "明天停课" + TAG;
		type(compose, R.id.sms_edit, text);
		compose.findViewById(R.id.titlebtn_send).performClick();
		until(() -> compose.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		String month = DateFormatUtil.getmonth(Calendar.getInstance());
		// Each entry is a user, a password and the number of copies expected in that user's inbox;
		// the user's name labels any failure. The first two users receive the class message and
		// the third does not.
		for (String[] member : new String[][] { { "parent1", "p111111", "1" }, { "teacher1", "t123456", "1" },
				{ "parent2", "p222222", "0" } }) {
			assertEquals(member[0], Integer.parseInt(member[2]), as(member[0], member[1]).getSmsInbox(
					new QueryInboxSmsRequest(QuerySmsType.HOME_SCHOOL_INTERACT_ALL, month, 0, text)).size());
		}

		// an admin forwards a received message with the admin compose
		Intent forward = forwardFromInbox(tab, received, 0);
		assertEquals(2, forward.getIntExtra("receiver_type", -1));
		assertEquals(received, text(open(forward, ManagerSmsNewActivity.class), R.id.sms_edit));
	}

	// ---- helpers ----

	/** A second school client, signed in as another user. */
	private static SchoolApi as(String name, String password) throws Exception {
		// Builds a separate client from the app's constants with no access token, so it depends on
		// _authorize below for its session.
		SchoolApi api = new SchoolApi(RuntimeEnvironment.getApplication(), new SchoolApi.Config() {
			public boolean isDebugable() {
				return false;
			}

			public String getOrigin() {
				return Constants.ORIGIN;
			}

			public String getHost() {
				return Constants.XXTHOST;
			}

			public String getSecretKey() {
				return Constants.SECRETKEY;
			}

			public String getAccessToken() {
				return null;
			}
		});
		// Authorizes with the given name and password; the test fails through the thrown exception
		// if this does not succeed.
		api._authorize(new AuthenticationRequest(name, password, 0, "test", "35", "0", "20240101000000", 0));
		return api;
	}

	private static void send(SchoolApi api, SmsType type, long to, String content, String time) throws Exception {
		// The recipient id is sent as text, and the send must report result 1 or the test fails at
		// once.
		assertEquals(1, api.sendSms(new TextSmsRequest(type, 0, 0, String.valueOf(to), "", 0, time, content))
				.getResult());
	}

	private static String now() {
		return DateFormatUtil.format2(new Date());
	}

	/** Runs the main looper, letting background tasks finish, until done (or 8 seconds pass). */
	private static void until(BooleanSupplier done) throws InterruptedException {
		// Waits up to 8 seconds, longer than the shared helper's default, for the server round
		// trips these screens make.
		idleUntil(done, 8000);
	}

	/** A box's list (tab 0 inbox, 1 sent, 2 favourites). */
	private static PullDownView list(Activity a, int tab) {
		List<View> all = new ArrayList<View>();
		// Searches the view tree breadth first, appending children to the list while walking it,
		// until it finds a PullDownView whose loadTask tag is for the asked tab.
		all.add(a.getWindow().getDecorView());
		for (int i = 0; i < all.size(); i++) {
			View v = all.get(i);
			if (v instanceof PullDownView && ((BaseSmsActivity.loadTask) v.getTag()).tab == tab) {
				return (PullDownView) v;
			}
			if (v instanceof ViewGroup) {
				for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++) {
					all.add(((ViewGroup) v).getChildAt(j));
				}
			}
		}
		// Reached only when no box list with that tab exists on the screen.
		throw new AssertionError("no list " + tab);
	}

	/** The contents of the messages a list shows, in order. */
	private static List<String> shown(PullDownView list) {
		List<String> l = new ArrayList<String>();
		// Reads the adapter rather than the views, so rows outside the visible area are counted
		// too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			l.add(((Sms) list.getAdapter().getItem(i)).getContent());
		}
		return l;
	}

	/** Opens the tab's inbox (tile 1) and the message with that content, forwards it as item n; the screen started. */
	private static Intent forwardFromInbox(Activity tab, String content, int item) throws InterruptedException {
		SmsActivity box = open(started(tile(tab, 1)), SmsActivity.class);
		PullDownView inbox = list(box, 0);
		until(() -> shown(inbox).contains(content));
		SmsDetailActivity detail = open(click(box, inbox, content), SmsDetailActivity.class);
		detail.findViewById(R.id.smsforward_btn).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		// Returns the intent that the detail screen started for the chosen forward option, without
		// opening it.
		return started(detail);
	}

	private static Intent click(Activity box, PullDownView list, String content) {
		// The message must already be shown; child 1 of the PullDownView is taken as its ListView,
		// and a freshly built row view is clicked at that adapter position.
		int i = shown(list).indexOf(content);
		ListView lv = (ListView) list.getChildAt(1);
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, 0);
		return started(box);
	}

	private static View footer(PullDownView list) {
		ListView lv = (ListView) list.getChildAt(1);
		ListAdapter a = lv.getAdapter();
		// The adapter's last item is taken as the footer row, built fresh with getView.
		return a.getView(a.getCount() - 1, null, lv);
	}

	private static String footerText(PullDownView list) {
		return text(footer(list), R.id.pulldown_footer_text);
	}

	/** Drags the list down past the header and lets go. */
	private static void pull(View list) {
		// All four events share one down time; the pointer goes from y 5 to y 600 within 150 ms
		// and is released there.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	private static String groupName(ExpandableListAdapter a, int group) {
		// The picker adapter's groups are the app's Group model, and its groupName is read
		// directly.
		return ((com.ralsarex.mobile72.gs.data.model.Group) a.getGroup(group)).groupName;
	}
}
