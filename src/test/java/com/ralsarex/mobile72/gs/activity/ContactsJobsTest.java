/*
 * Drives the contact and calling screens end to end under Robolectric, each test signing in a user
 * and opening activities through the shared StartApp helpers. Screens are checked by searching the
 * text StartApp.describe renders, and list rows are clicked with performItemClick rather than by
 * touch. Asynchronous loads are awaited with until or untilToast, so each assertion runs only
 * after the server data has reached the screen. Started activities are taken from the previous
 * screen with started and opened with open, so each test walks the same chain of screens a user
 * would.
 */
package com.ralsarex.mobile72.gs.activity;

import static com.ralsarex.mobile72.gs.StartApp.open;
import static com.ralsarex.mobile72.gs.StartApp.signIn;
import static com.ralsarex.mobile72.gs.StartApp.started;
import static com.ralsarex.mobile72.gs.StartApp.until;
import static com.ralsarex.mobile72.gs.StartApp.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.StartApp;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.dao.impl.GroupDaoImpl;
import com.ralsarex.mobile72.gs.data.dao.impl.UserDaoImpl;
import com.ralsarex.mobile72.gs.data.model.Group;
import com.ralsarex.mobile72.gs.task.PtpDialTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.ContactOps;

/** The contact and calling jobs, each from its start, against the in-process stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest extends StartApp.StandInTest {

	/**
	 * True when the rendered text of the whole screen contains the given text anywhere, so it
	 * matches group headers as well as rows.
	 */
	private static boolean shows(Activity a, String text) {
		return StartApp.describe(a).contains(text);
	}

	/** Clicks the list row at the adapter position, as a tap on it would. */
	private static void tap(AbsListView list, int position) {
		// An adapter position is turned into a child index by subtracting the first visible
		// position; for example, position 3 with first visible position 1 clicks child 2. The row
		// must be on screen, or getChildAt returns null.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
	}

	/** The items of the quick action shown last. */
	private static ViewGroup quickAction() {
		// Only the most recent popup window is inspected, so the quick action must be the last
		// popup shown before this is called; the assertion fails if it was already dismissed.
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		return (ViewGroup) w.getContentView().findViewById(R.id.tracks);
	}

	@Test
	public void contactsFromTheSettingsTile() throws Exception {
		// Signs in as the teacher fixture with no contacts stored yet, so the contacts screen has
		// to fetch them from the server.
		signIn("teacher1", "t123456");
		Tab_GRSZ tab = open(Tab_GRSZ.class);
		GridView grid = (GridView) tab.findViewById(R.id.grid);
		// The grid fills asynchronously, so the test waits for its first tile before clicking it.
		until(() -> grid.getChildCount() > 0);
		grid.getChildAt(0).findViewById(R.id.imageButton).performClick();
		ContactsActivity contacts = open(started(tab));
		// nothing stored yet: loaded from the server, a class group per class and the school's staff
		until(() -> shows(contacts, "张华家长"));
		// The whole description is captured once so that a failed assertion prints what the screen
		// actually showed.
		String screen = StartApp.describe(contacts);
		assertTrue(screen, screen.contains("一年级(1)班") && screen.contains("李明家长")
				&& screen.contains("阳光小学") && screen.contains("赵校长"));

		ExpandableListView list = (ExpandableListView) contacts.findViewById(R.id.expandablelistview);
		// Converts the first child of group 0 into the flat position that the expandable list's
		// click handling expects.
		int li = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		tap(list, li);
		ContactDetailActivity detail = open(started(contacts));
		assertTrue(shows(detail, "李明家长") && shows(detail, "家长"));

		// the avatar's quick action: SMS, call and, for a parent, the point-to-point dial
		list.getChildAt(li - list.getFirstVisiblePosition()).findViewById(R.id.avatar).performClick();
		// Three items are expected for a parent contact, the third being the point-to-point dial.
		ViewGroup items = quickAction();
		assertEquals(3, items.getChildCount());
		items.getChildAt(0).performClick();
		// Item 0 starts an SMS intent whose data is the contact's number.
		assertEquals("smsto:13800000002", started(contacts).getDataString());
		// The avatar is clicked again to bring up a fresh quick action before item 2 is picked.
		list.getChildAt(li - list.getFirstVisiblePosition()).findViewById(R.id.avatar).performClick();
		quickAction().getChildAt(2).performClick();
		untilToast("正在为您接通李明家长(13800000002)，请接听来电");

		// a contact picked for a message shows among the recent ones
		ContactsActivity picker = open(new Intent("com.ralsarex.mobile72.gs.contacts.select"));
		// The picker is opened with the select action, and the test waits for more than one child
		// so that at least one contact row sits under the group header.
		ExpandableListView pick = (ExpandableListView) picker.findViewById(R.id.expandablelistview);
		until(() -> pick.getChildCount() > 1);
		tap(pick, pick.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)));
		// Confirming the pick is what records the contact as recent; the recent view of the first
		// contacts screen must then list exactly one entry, the picked contact.
		picker.findViewById(R.id.titlebtn_ok).performClick();
		contacts.findViewById(R.id.recentcontactsbtn).performClick();
		until(() -> shows(contacts, "最近联系"));
		screen = StartApp.describe(contacts);
		assertTrue(screen, screen.contains("[1]") && screen.contains("李明家长") && !screen.contains("张华家长"));
		// Switching back to all contacts must show the full list again, including contacts that
		// were not picked.
		contacts.findViewById(R.id.allcontactsbtn).performClick();
		until(() -> shows(contacts, "张华家长"));
	}

	@Test
	public void chatPickerThroughFriendGroups() throws Exception {
		// The parent fixture opens the chat picker, whose class tab and friend tab each show only
		// their own kind of group.
		signIn("parent1", "p111111");
		FriendgroupActivity groups = open(new Intent("com.ralsarex.mobile72.gs.contacts.chat"));
		// nothing stored yet: loaded from the server; the class tab shows the class groups only
		until(() -> shows(groups, "一年级(1)班"));
		assertTrue(!shows(groups, "家长朋友"));
		groups.findViewById(R.id.btnfriend).performClick();
		until(() -> shows(groups, "家长朋友") && shows(groups, "老师"));
		assertTrue(!shows(groups, "一年级(1)班"));
		groups.findViewById(R.id.btnclass).performClick();
		until(() -> shows(groups, "一年级(1)班"));

		// Tapping a group starts the members screen for a result, which the test takes from the
		// shadow and opens itself.
		tap((ListView) groups.findViewById(R.id.list), 0);
		ShadowActivity.IntentForResult forResult = shadowOf(groups).getNextStartedActivityForResult();
		FriendActivity members = open(forResult.intent, FriendActivity.class);
		until(() -> shows(members, "王老师"));
		tap((ListView) members.findViewById(R.id.list), 0);
		// Picking a member finishes the members screen straight away; its result is then handed
		// back to the groups screen by hand, because Robolectric does not deliver it.
		assertTrue(members.isFinishing());
		shadowOf(groups).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(members).getResultIntent());
		assertTrue(groups.isFinishing());
		// The groups screen finishes in turn and passes on the picked member's id in the "id"
		// extra.
		assertEquals(1001, shadowOf(groups).getResultIntent().getLongExtra("id", 0));
	}

	/** A class group of the signed-in teacher's stored contacts, as ContactUserActivity is started with it. */
	private static Intent classGroup(Activity from, int contactaction) {
		// Takes the first group returned by querygroup for the signed-in user with the "('1')"
		// filter, so the teacher's contacts must already be stored; that is why callers wait on
		// the contacts screen first.
		Group g = new GroupDaoImpl(from).querygroup(ChmobileApplication.mUser.id, "('1')").get(0);
		// The row id is passed as a long in "groupid", alongside the server group id, the group
		// name and the mode that decides whether a tap selects or dials.
		return new Intent(from, ContactUserActivity.class).putExtra("groupid", (long) g._id)
				.putExtra("group_Id", g.groupId).putExtra("groupname", g.groupName)
				.putExtra("contactaction", contactaction);
	}

	@Test
	public void classMembersSelectedAndDialled() throws Exception {
		signIn("teacher1", "t123456");
		ContactsActivity contacts = open(new Intent("com.ralsarex.mobile72.gs.contacts.view"));
		until(() -> shows(contacts, "李明家长"));

		// In select mode the title counts selected members, starting at zero.
		ContactUserActivity select = open(classGroup(contacts, ContactUserActivity.CONTACTACTION_SELECT));
		until(() -> shows(select, "李明家长") && shows(select, "已选0人"));
		tap((ListView) select.findViewById(R.id.list), 1);
		until(() -> shows(select, "已选1人"));
		select.findViewById(R.id.titlebtn_ok).performClick();
		Intent picked = shadowOf(select).getResultIntent();
		// A partial selection returns member ids and a summary text but no "group_id".
		assertEquals("2001", picked.getStringExtra("ids"));
		assertEquals("李明家长等1人", picked.getStringExtra("contacts"));
		assertNull(picked.getStringExtra("group_id"));

		ContactUserActivity all = open(classGroup(contacts, ContactUserActivity.CONTACTACTION_SELECT));
		until(() -> shows(all, "李明家长"));
		// Selecting the whole group instead returns the group's id in "group_id".
		all.findViewById(R.id.selectallgroup).performClick();
		all.findViewById(R.id.titlebtn_ok).performClick();
		assertEquals("101", shadowOf(all).getResultIntent().getStringExtra("group_id"));

		// In point-to-point mode a tap dials at once; ContactOps.lastDial confirms which number
		// the server was asked to ring.
		ContactUserActivity p2p = open(classGroup(contacts, ContactUserActivity.CONTACTACTION_P2P));
		until(() -> shows(p2p, "李明家长"));
		tap((ListView) p2p.findViewById(R.id.list), 0);
		untilToast("正在为您接通李明家长(13800000002)，请接听来电");
		assertEquals("13800000002", ContactOps.lastDial("teacher1"));
	}

	@Test
	public void familiarityNumbersFromTheTab() throws Exception {
		signIn("teacher1", "t123456");
		FamiliarityNumTab tab = open(FamiliarityNumTab.class);
		// The familiarity tab hosts the contacts screen and the numbers screen as tab contents,
		// whose intents are read from the tab specs and opened here.
		TabHost host = tab.getTabHost();
		ContactsActivity contacts = open(shadowOf(shadowOf(host).getSpecByTag("联系人")).getContentAsIntent());
		until(() -> shows(contacts, "李明家长"));
		ExpandableListView list = (ExpandableListView) contacts.findViewById(R.id.expandablelistview);
		int li = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		list.getChildAt(li - list.getFirstVisiblePosition()).findViewById(R.id.avatar).performClick();
		// The contacts screen inside the tab offers the same three quick-action items as the
		// standalone one.
		assertEquals(3, quickAction().getChildCount());

		tab.findViewById(R.id.tab_familiaritynum).performClick();
		// Clicking the tab button switches the host to tab index 1.
		assertEquals(1, host.getCurrentTab());
		Intent numbersTab = shadowOf(shadowOf(host).getSpecByTag("亲情号码")).getContentAsIntent();
		FamiliarityNumActivity numbers = open(numbersTab, FamiliarityNumActivity.class);
		until(() -> shows(numbers, "王老师爱人") && shows(numbers, "13900000012"));
		// After loading, the two familiarity numbers are also stored locally for the signed-in
		// user.
		assertEquals(2, new UserDaoImpl(numbers).queryFmlNum(ChmobileApplication.mUser.id).size());
		tap((ListView) numbers.findViewById(android.R.id.list), 0);
		untilToast("正在为您接通王老师爱人(13900000011)，请接听来电");
	}

	@Test
	public void pickerListsOnlyTheGroupTypeAsked() throws Exception {
		signIn("teacher1", "t123456");
		// The query_type extra limits the picker to one kind of group: type 2 shows the school's
		// office contacts without class groups, and type 1 shows class groups without the school.
		ContactsActivity office = open(new Intent("com.ralsarex.mobile72.gs.contacts.select").putExtra("query_type", 2));
		until(() -> shows(office, "赵校长"));
		assertTrue(!shows(office, "一年级(1)班"));
		ContactsActivity classes = open(new Intent("com.ralsarex.mobile72.gs.contacts.select").putExtra("query_type", 1));
		until(() -> shows(classes, "一年级(2)班"));
		assertTrue(!shows(classes, "阳光小学"));
	}

	@Test
	public void unknownNumbersAreRefused() throws Exception {
		signIn("teacher1", "t123456");
		FamiliarityNumActivity numbers = open(FamiliarityNumActivity.class);
		until(() -> shows(numbers, "王老师爱人"));
		// A number missing from the familiarity list is refused with a toast and never dialled.
		PtpDialTask.doPtpDial(numbers, "13911112222");
		untilToast("号码13911112222不是您的亲情号码，无法拨打");
		// a familiarity number is no parent's number
		PtpDialTask.doPtpDial(numbers, "13900000011", 2001);
		untilToast("号码13900000011不是您班级学生家长的号码，无法拨打");
		assertTrue(!"13900000011".equals(ContactOps.lastDial("teacher1")));
	}

	@Test
	public void noFamiliarityNumbersShowsTheMessage() throws Exception {
		// The second parent fixture has no familiarity numbers, so the screen shows a toast and
		// leaves the list empty.
		signIn("parent2", "p222222");
		FamiliarityNumActivity numbers = open(FamiliarityNumActivity.class);
		untilToast("暂无亲情号码!");
		assertEquals(0, ((ListView) numbers.findViewById(android.R.id.list)).getCount());
	}
}
