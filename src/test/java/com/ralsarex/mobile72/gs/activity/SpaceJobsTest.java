/*
 * Walks the personal-space screens as a user would, against StandInServer: each test signs in,
 * then follows the Intents each tap starts and reads what the next screen shows. Navigation is
 * built from click, which taps and settles, and open, which starts whatever the last activity
 * started and settles, so most steps read as open(click(...)). Screens are read through texts,
 * which joins every visible non-empty TextView under a view with '|', and through rows, row and
 * clickRow, which build each data row fresh from the list's adapter, leaving out headers and
 * footers. settle is the only wait, so background replies must arrive within its fixed rounds.
 */
package com.ralsarex.mobile72.gs.activity;

import static com.ralsarex.mobile72.gs.StartApp.next;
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
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.StartApp;
import com.ralsarex.mobile72.gs.data.model.ShuoShuo;
import com.ralsarex.mobile72.gs.util.DateFormatUtil;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The personal-space jobs, each from its start as a user would, against the in-process stand-in:
 * the space, friends and visitors, details, blogs, moods, writing, the guestbook.
 */
@RunWith(RobolectricTestRunner.class)
public class SpaceJobsTest extends StartApp.StandInTest {

	// ---- helpers ----
	/** The discovery tab (its TabHost does not create it under Robolectric), after signing in. */
	static Activity jlyd(String name, String password) throws InterruptedException {
		// Uses StartApp's two-argument signIn, which does not take an admin type.
		signIn(name, password);
		return StartApp.open(Tab_JLYD.class);
	}

	/** Starts the activity this one started last (an action resolved as the system would) and lets it load. */
	static Activity open(Activity from) throws Exception {
		// next with 3 takes the Intent the activity started last; StartApp.open resolves and
		// builds it, and settle lets its first load come back.
		Activity a = StartApp.open(next(from, 3));
		settle();
		return a;
	}

	/** Runs the main looper while the background work it waits for comes back. */
	static void settle() throws InterruptedException {
		// Twelve rounds of advancing the main looper 100 ms and sleeping 30 ms, about 1.2 s of
		// looper time; the sleep gives background threads time to post their results, which the
		// next round runs. Work slower than this is not seen by the assertions.
		for (int i = 0; i < 12; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(30);
		}
	}

	/**
	 * Returns the same activity so taps can be chained into open.
	 */
	static Activity click(Activity a, int id) throws InterruptedException {
		a.findViewById(id).performClick();
		settle();
		return a;
	}

	static StringBuilder texts(View v, StringBuilder sb) {
		// Only the TextView's own visibility is checked, so a visible text inside a hidden group
		// still counts.
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).length() > 0) {
			sb.append(((TextView) v).getText()).append('|');
		}
		// Depth-first in child order, so the joined text follows the layout, for example "王老师|教师|"
		// for a friend row.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
		return sb;
	}

	/** The texts each data row of the list shows, one line a row. */
	static String rows(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		StringBuilder sb = new StringBuilder();
		// Positions run from the first data row to before the footers: with 1 header, 3 items and
		// 1 footer, the count is 5 and p takes 1, 2 and 3.
		for (int p = list.getHeaderViewsCount(); p < list.getCount() - list.getFooterViewsCount(); p++) {
			// getView with no recycled view builds every row, off-screen ones included, so nothing
			// depends on what the list has laid out.
			texts(list.getAdapter().getView(p, null, list), sb).append('\n');
		}
		return sb.toString();
	}

	/** The texts of the first data row showing this text, or "" when none does. */
	static String row(Activity a, int listId, String shown) {
		// The first row containing the text wins, so a text repeated in several rows finds only
		// the top one.
		for (String line : rows(a, listId).split("\n")) {
			if (line.contains(shown)) {
				return line;
			}
		}
		// Returning "" makes a following startsWith assertion fail instead of throwing on null.
		return "";
	}

	/** Taps the first data row showing this text. */
	static Activity clickRow(Activity a, int listId, String shown) throws InterruptedException {
		ListView list = (ListView) a.findViewById(listId);
		for (int p = list.getHeaderViewsCount(); p < list.getCount() - list.getFooterViewsCount(); p++) {
			View row = list.getAdapter().getView(p, null, list);
			if (texts(row, new StringBuilder()).toString().contains(shown)) {
				// The row passed to the listener is the one built here, not a view attached to the
				// list.
				list.performItemClick(row, p, list.getItemIdAtPosition(p));
				settle();
				return a;
			}
		}
		// The error lists every row, so a failed lookup shows what the list held.
		throw new AssertionError("no row shows " + shown + " in\n" + rows(a, listId));
	}

	/** Taps the list's footer. */
	static void clickFooter(Activity a, int listId) throws InterruptedException {
		ListView list = (ListView) a.findViewById(listId);
		// The footer is taken to be the list's last position.
		int last = list.getCount() - 1;
		View footer = list.getAdapter().getView(last, null, list);
		// performClick returns true only when the footer has its own click listener; otherwise the
		// tap goes through the list's item click.
		if (!footer.performClick()) {
			list.performItemClick(footer, last, list.getItemIdAtPosition(last));
		}
		settle();
	}

	/** From one's own space, the space of a friend, through the friends list. */
	public static Activity friendSpace(Activity ownSpace, String friend) throws Exception {
		Activity friends = open(click(ownSpace, R.id.rl_friends));
		// The friend's row starts the friend's space, which open builds and loads.
		return open(clickRow(friends, android.R.id.list, friend));
	}

	/** Taps float menu item n of a stream detail and types into the frame it shows; the commit is pressed. */
	static void frame(Activity detail, int menu, String input) throws InterruptedException {
		((ViewGroup) detail.findViewById(R.id.float_menu_layout)).getChildAt(menu).performClick();
		// The float menu item shows one of the bottom frames; the first visible one is taken as
		// the frame to fill.
		ViewGroup frames = (ViewGroup) detail.findViewById(R.id.bottom_container);
		for (int i = 0; i < frames.getChildCount(); i++) {
			View f = frames.getChildAt(i);
			if (f.getVisibility() == View.VISIBLE) {
				((TextView) f.findViewById(R.id.commont_input)).setText(input);
				// Settles after the commit so the server's reply and its toast are in place before
				// returning.
				f.findViewById(R.id.commit_btn).performClick();
				settle();
				return;
			}
		}
		// Fails when the menu item showed no frame at all.
		throw new AssertionError("no frame shown");
	}

	static boolean hasImageSpan(CharSequence text, String tag) {
		// Plain text such as a String has no spans and so cannot hold an image.
		if (!(text instanceof Spanned)) {
			return false;
		}
		Spanned s = (Spanned) text;
		for (ImageSpan span : s.getSpans(0, s.length(), ImageSpan.class)) {
			// A span is matched by the text it covers, for example "[sun]", so the face tag itself
			// stays in the text.
			if (tag.equals(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString())) {
				return true;
			}
		}
		return false;
	}

	// ---- 1. a user's space ----
	@Test
	public void spaceShowsCountsAndAddsRemovesFriendsWithSmsAndCall() throws Exception {
		// The home's profile image opens one's own space.
		Activity mine = open(click(signIn("parent1", "p111111"), R.id.profile_image));
		assertEquals(UserProfileActivity.class, mine.getClass());
		assertEquals("我", text(mine, R.id.name));
		assertEquals("1", text(mine, R.id.tv_count_blog));
		// One's own space hides the tool bar.
		assertEquals(View.GONE, mine.findViewById(R.id.tool_bar).getVisibility());

		Activity friends = open(click(mine, R.id.rl_friends));
		Activity teacher = open(clickRow(friends, android.R.id.list, "王老师"));
		assertEquals("王老师", text(teacher, R.id.name));
		assertEquals("教师", text(teacher, R.id.type));
		assertEquals("2", text(teacher, R.id.tv_count_blog));
		assertEquals("1", text(teacher, R.id.tv_count_mood));

		Activity parent = open(clickRow(friends, android.R.id.list, "张华家长"));
		assertEquals("删除好友", text(parent, R.id.setfriend_btn));
		// The friend button toggles: tapping it removes the friendship and its label changes to
		// add.
		assertEquals("加为好友", text(click(parent, R.id.setfriend_btn), R.id.setfriend_btn));
		assertTrue(ShadowToast.showedToast("修改成功!"));
		// opened again, the space reads the friendship from the server
		Activity again = StartApp.open(parent.getIntent(), UserProfileActivity.class);
		settle();
		// The server still has them as non-friends; tapping again restores the friendship.
		assertEquals("加为好友", text(again, R.id.setfriend_btn));
		assertEquals("删除好友", text(click(again, R.id.setfriend_btn), R.id.setfriend_btn));

		// The SMS and call Intents carry the phone number shown on the friend's space.
		Intent sms = started(click(parent, R.id.sms_btn));
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000003", sms.getDataString());
		Intent call = started(click(parent, R.id.call_btn));
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000003", call.getDataString());
	}

	// ---- 2. friends and visitors ----
	@Test
	public void friendsPageAndVisitorsListWhoCame() throws Exception {
		// Tile 7 of the discovery tab opens one's own space.
		Activity mine = open(tile(jlyd("parent2", "p222222"), 7));
		Activity friends = open(click(mine, R.id.rl_friends));
		assertEquals("好友列表", text(friends, R.id.title));
		String shown = rows(friends, android.R.id.list);
		assertTrue(shown, shown.contains("王老师|教师|") && shown.contains("李明家长|家长|"));
		// the first page was short: asking for more fetches nothing
		clickFooter(friends, android.R.id.list);
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		// The list is unchanged after asking for more.
		assertEquals(shown, rows(friends, android.R.id.list));

		Activity teacher = open(clickRow(friends, android.R.id.list, "王老师"));
		Activity visitors = open(click(teacher, R.id.rl_guest));
		assertEquals("近期访客", text(visitors, R.id.title));
		// parent2 just opened the teacher's space, and that visit shows among the visitors.
		assertTrue(rows(visitors, android.R.id.list).contains("张华家长|"));
	}

	// ---- 3. user details ----
	@Test
	public void detailsOfOnesOwnFromTheSpace() throws Exception {
		Activity mine = open(click(signIn("teacher1", "t123456"), R.id.profile_image));
		// The details screen shows the signed-in user's own data as the server holds it.
		Activity info = open(click(mine, R.id.rl_userinfo));
		assertEquals(UserInfoActivity.class, info.getClass());
		assertEquals("王老师", text(info, R.id.name));
		assertEquals("32", text(info, R.id.age));
		assertEquals("天秤座", text(info, R.id.constellation));
		assertEquals("13800000001", text(info, R.id.tel));
		assertEquals("湖北武汉", text(info, R.id.area));
		assertEquals("阳光小学 一年级(1)班", text(info, R.id.clazz));
		assertEquals("teacher1@example.com", text(info, R.id.email));
	}

	// ---- 4. blogs ----
	@Test
	public void blogListDetailCommentShareAndForward() throws Exception {
		Activity teacher = friendSpace(open(click(signIn("parent2", "p222222"), R.id.profile_image)), "王老师");
		Activity blogs = open(click(teacher, R.id.blog_list_view));
		assertEquals("王老师的日志", text(blogs, R.id.title_text));
		assertTrue(rows(blogs, R.id.list).contains("开学第一周"));
		assertTrue(rows(blogs, R.id.list).contains("家长会通知"));
		// Asking for more blogs reports the end in the footer's own text, not in a toast.
		clickFooter(blogs, R.id.list);
		assertEquals("没有更多日志了", text(blogs, R.id.ask_for_more));

		Activity blog = open(clickRow(blogs, R.id.list, "开学第一周"));
		assertEquals("开学第一周", text(blog, R.id.content_title_text));
		assertTrue(rows(blog, R.id.list).contains("谢谢王老师！"));
		// Menu item 0 comments: empty text is refused with a toast before any request.
		frame(blog, 0, "");
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		frame(blog, 0, "写得真好");
		assertTrue(ShadowToast.showedToast("评论成功"));
		// The new comment shows under the signed-in user's name.
		assertTrue(row(blog, R.id.list, "写得真好").startsWith("张华家长|"));
		// Menu item 2 shares with the typed text.
		frame(blog, 2, "推荐给大家");
		assertTrue(ShadowToast.showedToast("分享成功"));

		((ViewGroup) blog.findViewById(R.id.float_menu_layout)).getChildAt(1).performClick();
		// Menu item 1 forwards after a confirm dialog; its positive button sends the request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(ShadowToast.showedToast("转载成功"));
	}

	@Test
	public void forwardingOnesOwnBlogIsRefused() throws Exception {
		Activity blogs = open(click(open(click(signIn("teacher1", "t123456"), R.id.profile_image)), R.id.blog_list_view));
		assertEquals("我的日志", text(blogs, R.id.title_text));
		Activity blog = open(clickRow(blogs, R.id.list, "家长会通知"));
		((ViewGroup) blog.findViewById(R.id.float_menu_layout)).getChildAt(1).performClick();
		settle();
		// Forwarding one's own blog shows a refusal in a dialog and never sends the request.
		assertEquals("不能转载自己的日志!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(ShadowToast.showedToast("转载成功"));
	}

	// ---- 5. moods ----
	@Test
	public void moodListDetailCommentAndForward() throws Exception {
		Activity tab = jlyd("parent1", "p111111");
		Activity teacher = friendSpace(open(tile(tab, 7)), "王老师");
		Activity moods = open(click(teacher, R.id.shuoshuo_list_view));
		assertEquals("王老师的说说", text(moods, R.id.title_text));
		ListView list = (ListView) moods.findViewById(R.id.list);
		// Position 1 is handed to the adapter as it is, not offset by the list's header count.
		View row = list.getAdapter().getView(1, null, list);
		// the face tag in the text shows as its image
		assertTrue(hasImageSpan(((TextView) row.findViewById(R.id.content_text)).getText(), "[sun]"));

		Activity mood = open(clickRow(moods, R.id.list, "今天天气真好"));
		assertEquals(ShuoShuoDetail.class, mood.getClass());
		assertTrue(text(mood, R.id.content_text).startsWith("今天天气真好"));
		frame(mood, 0, "赞");
		assertTrue(ShadowToast.showedToast("评论成功"));
		assertTrue(row(mood, R.id.list, "赞").startsWith("李明家长|"));
		// Menu item 1 of a mood forwards it with the typed text.
		frame(mood, 1, "好");
		assertTrue(ShadowToast.showedToast("转发成功"));

		Activity mine = open(tile(tab, 1));
		assertEquals("我的说说", text(mine, R.id.title_text));
		// The forward shows in the user's own moods under a prefix before its text.
		assertTrue(rows(mine, R.id.list).contains("转发:好"));
	}

	// ---- 6. write ----
	@Test
	public void writeAMoodWithAFaceAndAGuestbookMessage() throws Exception {
		Activity tab = jlyd("parent2", "p222222");
		Activity write = open(tile(tab, 0));
		TextView edit = (TextView) write.findViewById(R.id.edittext);
		click(write, R.id.insertemoticon);
		GridView faces = (GridView) write.findViewById(R.id.gv_mood);
		assertEquals(View.VISIBLE, faces.getVisibility());
		// Face 0 inserts its tag, which the box shows as an image.
		faces.performItemClick(null, 0, 0);
		edit.append("开心");
		assertTrue(hasImageSpan(edit.getText(), "[angry]"));
		// The counter has followed both the inserted face and the appended text.
		assertEquals("131", text(write, R.id.tv_text_limit));
		click(write, R.id.titlebtn_send);
		assertTrue(ShadowToast.showedToast("发送成功!"));
		// A sent mood closes the writing screen.
		assertTrue(write.isFinishing());
		Activity mine = open(tile(tab, 7));
		// The own space's mood count now includes the new mood.
		assertEquals("2", text(mine, R.id.tv_count_mood));
		Activity moods = open(click(mine, R.id.shuoshuo_list_view));
		assertTrue(rows(moods, R.id.list).contains("[angry]开心"));
		// the new mood's time, a date and time to the second, reads as seconds ago
		ListView list = (ListView) moods.findViewById(R.id.list);
		// The newest mood is the first data row, right after the headers.
		String time = ((ShuoShuo) list.getItemAtPosition(list.getHeaderViewsCount())).time;
		// The time is written to the second, so a mood just sent reads as some seconds ago.
		assertTrue(time, DateFormatUtil.getRelativeDate(time).matches("\\d+秒前"));

		Activity teacher = friendSpace(mine, "王老师");
		// The leave-message button on a friend's space opens the writing screen with the guestbook
		// title.
		Activity message = open(click(teacher, R.id.leavemessage_btn));
		assertEquals("写留言", text(message, R.id.title));
		type(message, R.id.edittext, "老师您好");
		click(message, R.id.titlebtn_send);
		assertTrue(message.isFinishing());
		Activity board = open(click(teacher, R.id.leave_message_view));
		// Guestbook rows start with the author label and then the author, here the signed-in
		// parent.
		assertTrue(row(board, R.id.list, "老师您好").startsWith("留言人:|张华家长|"));
	}

	@Test
	public void writeRefusesEmptyTextAndAsksBeforeLeaving() throws Exception {
		Activity write = open(tile(jlyd("parent1", "p111111"), 0));
		click(write, R.id.titlebtn_send);
		// An empty mood is refused and the screen stays open.
		assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
		assertFalse(write.isFinishing());
		type(write, R.id.edittext, "未保存");
		// Back with unsaved text asks first instead of closing.
		write.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(texts(ask.getWindow().getDecorView(), new StringBuilder()).toString().contains("还没有保存，您确定退出吗?"));
		assertFalse(write.isFinishing());
		// button1 confirms leaving, and only then does the screen finish.
		ask.findViewById(R.id.button1).performClick();
		assertTrue(write.isFinishing());
	}

	// ---- a new mood and its comment as an item of the feed ----
	@Test
	public void aNewMoodAndItsCommentShowInTheFeedWhoseItemOpensIt() throws Exception {
		Activity tab = jlyd("parent1", "p111111");
		Activity write = open(tile(tab, 0));
		type(write, R.id.edittext, "明天去春游");
		click(write, R.id.titlebtn_send);
		// Opens the own mood list from tile 1, then the new mood, and comments on it.
		frame(open(clickRow(open(tile(tab, 1)), R.id.list, "明天去春游")), 0, "记得带水");
		Activity feed = open(click(open(tile(tab, 7)), R.id.rl_dynamic));
		assertEquals(DynamicListActivity.class, feed.getClass());
		String item = row(feed, R.id.list, "明天去春游");
		// The feed item shows the author, the action, the comment count and the comment itself.
		assertTrue(item, item.startsWith("李明家长|发表说说|") && item.contains("评论(1)|") && item.contains("|记得带水|"));
		Activity mood = open(clickRow(feed, R.id.list, "明天去春游"));
		assertEquals(ShuoShuoDetail.class, mood.getClass());
		assertTrue(text(mood, R.id.content_text).startsWith("明天去春游"));
	}

	// ---- 7. guestbook ----
	@Test
	public void guestbookReplyIsPrefixedAndShowsOnTheBoard() throws Exception {
		Activity mine = open(click(signIn("teacher1", "t123456"), R.id.profile_image));
		Activity board = open(click(mine, R.id.leave_message_view));
		assertEquals("我的留言", text(board, R.id.title_text));
		clickRow(board, R.id.list, "王老师辛苦了！");
		// Tapping a message starts the reply panel, and asked is its Intent, used below to return
		// the result.
		Intent asked = next(board, 3);
		Activity panel = StartApp.open(asked, MessagePanelActivity.class);
		TextView input = (TextView) panel.findViewById(R.id.input_message);
		// The panel is filled with a reply prefix, and sending only that prefix is refused as
		// empty.
		assertEquals("回复张华家长:", input.getText().toString());
		click(panel, R.id.send_btn);
		assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(panel.isFinishing());
		input.append("谢谢");
		click(panel, R.id.send_btn);
		// A sent reply sets RESULT_OK and finishes the panel without sending it to the server
		// itself.
		assertEquals(Activity.RESULT_OK, shadowOf(panel).getResultCode());

		// The result is delivered to the board by hand; the board's handling of it sends the reply
		// and refreshes the list.
		shadowOf(board).receiveResult(asked, Activity.RESULT_OK, shadowOf(panel).getResultIntent());
		settle();
		assertTrue(ShadowToast.showedToast("回复留言成功"));
		assertTrue(row(board, R.id.list, "回复张华家长:谢谢").startsWith("留言人:|王老师|"));
	}
}
