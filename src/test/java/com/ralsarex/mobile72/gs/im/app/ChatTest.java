/*
 * Drives the chat feature end to end under Robolectric, against a server reached through the
 * server.url, server.oauth and server.im system properties. The app signs in as the teacher
 * through StartApp's helpers, and a ChatService built here supplies the binder the app binds to.
 * Other users are Peer WebSocket clients that log in with tokens fetched by token. Each test
 * checks what the screens, message rows, notifications and peer frames show after messages and
 * uploads. bindable must run before any sign-in so the bind resolves, and close shuts peers and
 * the service so no connection carries into the next test.
 */
package com.ralsarex.mobile72.gs.im.app;

import static com.ralsarex.mobile72.gs.StartApp.idle;
import static com.ralsarex.mobile72.gs.StartApp.idleUntil;
import static com.ralsarex.mobile72.gs.StartApp.open;
import static com.ralsarex.mobile72.gs.StartApp.signIn;
import static com.ralsarex.mobile72.gs.StartApp.started;
import static com.ralsarex.mobile72.gs.StartApp.text;
import static com.ralsarex.mobile72.gs.StartApp.tile;
import static com.ralsarex.mobile72.gs.StartApp.type;
import static com.ralsarex.mobile72.gs.StartApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.StartApp;
import com.ralsarex.mobile72.gs.activity.Tab_JLYD;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.chatbean.Login;
import com.ralsarex.mobile72.gs.data.chatbean.Message;
import com.ralsarex.mobile72.gs.data.chatbean.ProtocolFactory;
import com.ralsarex.mobile72.gs.data.chatbean.SendMsg;
import com.ralsarex.mobile72.gs.data.dao.impl.GroupDaoImpl;
import com.ralsarex.mobile72.gs.data.model.FriendMem;
import com.ralsarex.mobile72.gs.data.model.Friends;
import com.ralsarex.mobile72.gs.data.model.Group;
import com.ralsarex.mobile72.gs.data.provider.UserContentProvider;
import com.ralsarex.mobile72.gs.db.UserTable;
import com.ralsarex.mobile72.gs.im.common.Ws;
import com.ralsarex.mobile72.gs.util.FileUtil;
import com.telnenix.api.school.android.Token;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Chat end to end: the app signed in as teacher1 (id 1001) against the stand-in's relay, the other
 * side a plain WebSocket client signed in with a token of the stand-in's /oauth/token.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends StartApp.StandInTest {
	/**
	 * Account ids as the server knows them; CLASS1 is the class group's groupId, not a provider
	 * row id.
	 */
	private static final long TEACHER = 1001, PARENT1 = 2001, PARENT2 = 2002, CLASS1 = 101;

	private Application app;
	private ServiceController<ChatService> service;
	/**
	 * Every Peer opened through peer is kept here so close can shut its socket after each test.
	 */
	private final List<Peer> peers = new ArrayList<Peer>();

	/** Robolectric runs no services: the binder the app binds to is the one of a ChatService made here. */
	@Before
	public void bindable() {
		app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(ChatService.class);
		// The binder is taken from the instance before create runs; tests call service.create
		// later to start the connection, as the system would after startService.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class),
				service.get().onBind(null));
		// the helper is a singleton: no chat window of an earlier test is in front
		NotificationHelper.getInstance().setMsgWindowAlive(false);
	}

	@After
	public void close() {
		for (Peer p : peers) {
			p.close();
		}
		// The service is stopped through the application before the controller destroys it, then
		// the main looper is drained so work posted during this test finishes first.
		ChmobileApplication.getApplication().stopImService();
		service.destroy();
		idle();
	}

	// ---- the jobs ----

	@Test
	public void serviceStartsAtHomeLogsInAndThePanelFollows() throws Exception {
		signInTeacher();
		// The threads screen is opened from the home's chat tile before the service is created, so
		// the panel has to pick up a connection that comes up afterwards.
		ActivityController<ThreadsList> screen = Robolectric.buildActivity(ThreadsList.class,
				started(tile(open(Tab_JLYD.class), 6))).setup();
		ThreadsList threads = screen.get();
		View panel = threads.findViewById(R.id.status_panel);
		TextView status = (TextView) threads.findViewById(R.id.status_message);

		service.create();
		IChatService chat = ChmobileApplication.getApplication().getChatService();
		until(() -> ready(chat));
		assertEquals(View.GONE, panel.getVisibility());

		// left for another screen and back: the panel still follows
		screen.pause().stop().restart().start().resume();
		// A deliberate disconnect must show the panel again with the closed-connection text and
		// leave isready false.
		chat.disconnect();
		until(() -> panel.getVisibility() == View.VISIBLE);
		assertEquals("连接关闭", status.getText().toString());
		assertFalse(chat.isready());

		// a token the server never issued: login failed
		FileUtil.saveToken(new Token("{\"access_token\":\"0123456789abcdef\"}"), app.getFilesDir() + "/token");
		chat.connect();
		until(() -> "登录失败".contentEquals(status.getText()));
		assertFalse(chat.isready());
		assertEquals(View.VISIBLE, panel.getVisibility());
	}

	@Test
	public void serviceDestroyedWhileConnectingStaysOffline() throws Exception {
		signInTeacher();
		IChatService chat = ChmobileApplication.getApplication().getChatService();
		service.create();
		service.destroy();
		// Destroying right after create must end the connection attempt; the assertion expects
		// idleUntil to report that ready did not turn true within its 3000 wait.
		assertFalse(idleUntil(() -> ready(chat), 3000));
	}

	@Test
	public void threadListNewestFirstWithUnreadCountsGroupsAndDelete() throws Exception {
		connectTeacher();
		Peer p1 = peer("parent1", "p111111"), p2 = peer("parent2", "p222222");
		p1.send(SendMsg.createTextMsg(TEACHER, "第一条"));
		p1.send(SendMsg.createTextMsg(TEACHER, "第二条"));
		// Both messages are stored before the second peer writes, so the second peer's thread is
		// the newest one.
		until(() -> stored() == 2);
		p2.send(SendMsg.createTextMsg(TEACHER, "张华的消息"));
		until(() -> stored() == 3);

		ThreadsList threads = openThreadsFromChatTile();
		ListView list = (ListView) threads.findViewById(R.id.list);
		// Two senders give two threads, newest first; the last value checked on each row is its
		// unread count.
		assertEquals(2, list.getCount());
		assertRow(list, 0, "张华家长", "张华的消息", "1");
		assertRow(list, 1, "李明家长", "第二条", "2");

		// class groups
		((View) threads.findViewById(R.id.btnGroupChat)).performClick();
		assertEquals("群聊", text(threads, R.id.title_text));
		ListView groups = (ListView) threads.findViewById(R.id.groupList);
		assertEquals(2, groups.getCount());
		assertEquals("一年级(1)班", text(groups.getAdapter().getView(0, null, groups), R.id.groupName));
		// Clicking the first class group opens a chat with that group's id, and type 2 in the
		// intent marks it as a group chat.
		groups.performItemClick(null, 0, groups.getItemIdAtPosition(0));
		Intent chat = started(threads);
		assertEquals(NewChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(CLASS1, chat.getLongExtra("buddy_id", -1));
		assertEquals(2, chat.getIntExtra("type", 0));

		// delete a thread from its context menu
		((View) threads.findViewById(R.id.btnSingleChat)).performClick();
		// Back on the single-chat list; idle lets the list lay out its children before the long
		// click on the second, older thread.
		idle();
		list.getChildAt(1).performLongClick();
		idle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// The first item of the context menu deletes the thread, leaving only the newer one.
		menu.getListView().performItemClick(null, 0, 0);
		idle();
		assertEquals(1, list.getCount());
		assertRow(list, 0, "张华家长", "张华的消息", "1");
	}

	@Test
	public void conversationSendsTextAndPictureAndReceivesAtOnce() throws Exception {
		connectTeacher();
		Peer p1 = peer("parent1", "p111111");
		ThreadsList threads = openThreadsFromChatTile();

		// pick a contact through contacts.chat
		threads.findViewById(R.id.btnChooseContact).performClick();
		// The contact picker is started for a result; answering with the parent's id opens the
		// conversation with that contact.
		Intent pick = shadowOf(threads).getNextStartedActivityForResult().intent;
		assertEquals("com.ralsarex.mobile72.gs.contacts.chat", pick.getAction());
		shadowOf(threads).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("id", PARENT1));
		NewChatActivity chat = open(started(threads), NewChatActivity.class);
		assertEquals("李明家长", text(chat, R.id.title_text));
		ListView history = (ListView) chat.findViewById(R.id.history);

		type(chat, R.id.edtInput, "明天开家长会");
		chat.findViewById(R.id.btnSend).performClick();
		// The peer receives the frame the app sent: the text content, type txt and the teacher as
		// sender.
		JsonObject m = p1.next();
		assertEquals("明天开家长会", m.get("content").getAsString());
		assertEquals("txt", m.get("content_type").getAsString());
		assertEquals(TEACHER, m.getAsJsonObject("from").get("id").getAsLong());
		idle();
		assertEquals("明天开家长会", text(row(history, 0), R.id.message_text));

		// a picture: picked, uploaded through photo.upload, sent as its address
		chat.findViewById(R.id.ivChosePhoto).performClick();
		Intent get = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		File picture = new File(app.getCacheDir(), "pic.jpg");
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		// Returning the file URI starts the upload; the frame that follows carries a files address
		// under server.url instead of the image.
		shadowOf(chat).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// waitFrame rather than next, because the upload reports through the main looper, which
		// has to keep running while the test waits.
		m = waitFrame(p1);
		assertEquals("picture", m.get("content_type").getAsString());
		assertTrue(m.get("content").getAsString().startsWith(System.getProperty("server.url") + "/files/"));
		idle();
		assertEquals(2, history.getCount());
		assertEquals(View.VISIBLE, row(history, 1).findViewById(R.id.message_picture).getVisibility());
		// The second row shows the picture, and its progress indicator is hidden once the upload
		// has finished.
		assertEquals(View.GONE, row(history, 1).findViewById(R.id.left_status_progress).getVisibility());

		// received while the chat is open: shown at once, no notice
		p1.send(SendMsg.createTextMsg(TEACHER, "好的，收到"));
		until(() -> history.getCount() == 3);
		assertEquals("好的，收到", text(row(history, 2), R.id.message_text));
		// A message for the conversation on screen must not post a notification.
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().size());

		// a class group: what the teacher sends reaches the class's members online
		Intent group = new Intent(app, NewChatActivity.class).putExtra("buddy_id", CLASS1).putExtra("type", 2);
		NewChatActivity groupChat = open(group, NewChatActivity.class);
		assertEquals("一年级(1)班", text(groupChat, R.id.title_text));
		type(groupChat, R.id.edtInput, "通知：周五春游");
		groupChat.findViewById(R.id.btnSend).performClick();
		m = p1.next();
		assertEquals("通知：周五春游", m.get("content").getAsString());
		assertEquals(CLASS1, m.get("group_id").getAsLong());
	}

	@Test
	public void messageWhileAwayReachesThreadsListAndTheConversation() throws Exception {
		// parent2 writes while teacher1 is offline: the relay keeps it
		Peer p2 = peer("parent2", "p222222");
		// Sent before the teacher connects, so it arrives at login while no chat screen is open;
		// hence exactly one notification is expected.
		p2.send(SendMsg.createTextMsg(TEACHER, "老师，张华今天请假"));

		connectTeacher();
		until(() -> stored() == 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		ThreadsList threads = openThreadsFromChatTile();
		ListView list = (ListView) threads.findViewById(R.id.list);
		assertRow(list, 0, "张华家长", "老师，张华今天请假", "1");
		// one more while the list is in front: shown at once
		p2.send(SendMsg.createTextMsg(TEACHER, "下午再来"));
		// The list refreshes itself while in front: the row's text changes and its unread count
		// rises to 2.
		until(() -> "下午再来".equals(text(row(list, 0), R.id.message)));
		assertRow(list, 0, "张华家长", "下午再来", "2");

		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		Intent open = started(threads);
		assertEquals(PARENT2, open.getLongExtra("buddy_id", -1));
		ActivityController<NewChatActivity> chat = Robolectric.buildActivity(NewChatActivity.class, open).setup();
		ListView history = (ListView) chat.get().findViewById(R.id.history);
		assertEquals(2, history.getCount());
		assertEquals("老师，张华今天请假", text(row(history, 0), R.id.message_text));
		// Closing the conversation marks the thread read, so the row's unread badge is hidden
		// afterwards.
		chat.pause().stop().destroy();
		idle();
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.msgcenternum).getVisibility());
	}

	/** Uploads as a chat window starts them (its buddy active), each held at its start until let go. */
	@Test
	public void picturesGoToTheirChatAndUploadsReportTheirOutcome() throws Exception {
		connectTeacher();
		Peer p1 = peer("parent1", "p111111");
		IChatService chat = ChmobileApplication.getApplication().getChatService();
		Uploads uploads = new Uploads();
		// The gated listener holds each upload in onProgressUpdate until a permit is released,
		// which lets the test change the active buddy or the connection mid-upload.
		chat.registerUploadListener(uploads);
		File picture = new File(app.getCacheDir(), "pic.jpg");
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", picture);

		// the chat with parent1 is closed while its picture uploads: the picture still goes to parent1
		chat.setActiveBuddyId(PARENT1);
		// The first argument is a message id, which comes back in the outcome strings reported to
		// the listener.
		chat.sendfile(1, picture.getPath(), false);
		// The active buddy is cleared before the upload is let go, yet the picture still has to
		// reach the first parent.
		chat.setActiveBuddyId(-1);
		uploads.gate.release();
		assertEquals("success 1", uploads.next());
		assertEquals("picture", p1.next().get("content_type").getAsString());

		// two pictures at once: both sent, both reported
		chat.setActiveBuddyId(PARENT1);
		chat.sendfile(2, picture.getPath(), false);
		chat.sendfile(3, picture.getPath(), false);
		// The sleep gives both uploads time to reach the gate before two permits are released;
		// their outcomes may arrive in either order, hence the set comparison.
		Thread.sleep(500);
		uploads.gate.release(2);
		assertEquals(new HashSet<String>(Arrays.asList("success 2", "success 3")),
				new HashSet<String>(Arrays.asList(uploads.next(), uploads.next())));
		assertEquals("picture", p1.next().get("content_type").getAsString());
		assertEquals("picture", p1.next().get("content_type").getAsString());

		// the server refuses an empty file: a failure
		File empty = new File(app.getCacheDir(), "empty.jpg");
		assertTrue(empty.createNewFile());
		// The permit is released in advance, so the empty file is not held at the gate and its
		// refusal reports error 4.
		uploads.gate.release();
		chat.sendfile(4, empty.getPath(), false);
		assertEquals("error 4", uploads.next());

		// the connection closes while a picture uploads: it cannot be sent, so it failed
		chat.sendfile(5, picture.getPath(), false);
		// Disconnecting while upload 5 waits at the gate: once released it has no connection to
		// send on and must report an error.
		chat.disconnect();
		until(() -> !ready(chat));
		uploads.gate.release();
		assertEquals("error 5", uploads.next());
	}

	@Test
	public void receivedMessageKeepsItsSenderAndAnUnreadableFrameDecodesToNull() throws Exception {
		Peer p1 = peer("parent1", "p111111"), p2 = peer("parent2", "p222222");
		// One parent writes straight to the other; this test needs no app sign-in at all.
		p1.send(SendMsg.createTextMsg(PARENT2, "明天见"));
		// The received frame decodes to a Message, which must survive Java serialization with its
		// sender name and content intact.
		Message m = ProtocolFactory.decodechatmessage(p2.next().toString());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(m);
		m = (Message) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("李明家长", m.from.name);
		assertEquals("明天见", m.content);

		// Input that is not a frame decodes to null rather than throwing.
		assertNull(ProtocolFactory.decodechatout("not a frame"));
	}

	// ---- helpers ----

	/** Signs teacher1 in through the login screen; the home is reached and it starts ChatService. */
	private void signInTeacher() throws Exception {
		signIn("teacher1", "t123456");
		Intent started;
		// Services started during sign-in are taken in order until ChatService is found; running
		// out of them fails the test.
		do {
			started = shadowOf(app).getNextStartedService();
			assertNotNull("ChatService was not started", started);
		} while (!ChatService.class.getName().equals(started.getComponent().getClassName()));
		assertNotNull(ChmobileApplication.getApplication().getChatService());
	}

	/** Signed in, the service created (as the system does on startService), logged in, contacts synced. */
	private void connectTeacher() throws Exception {
		signInTeacher();
		service.create();
		IChatService chat = ChmobileApplication.getApplication().getChatService();
		until(() -> ready(chat));
		syncContacts();
	}

	/** Stores the contacts and class groups as the contact picker's refresh does. */
	private void syncContacts() throws Exception {
		// Fetches the teacher's friend groups from the app's client; class members are stored as
		// type 3 groups and friends as type 4, both inside the chat-contact types.
		Friends f = ChmobileApplication.client.GetFriendGroup(app, ChmobileApplication.mUser.id);
		store(f.class_members, 3);
		store(f.friend, 4);
	}

	/**
	 * Inserts each member as a user row and gathers one group per groupid in first-seen order,
	 * counting its members. A member of a group already seen adds to that group's count, and all
	 * groups are inserted in one batch at the end.
	 */
	private void store(List<FriendMem> members, int type) {
		long account = ChmobileApplication.mUser.id;
		Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
		for (FriendMem m : members) {
			app.getContentResolver().insert(UserContentProvider.CONTENT_URI,
					UserTable.getUserContentValuesbyFriend(m, account));
			Group g = groups.get(m.groupid);
			if (g == null) {
				groups.put(m.groupid, g = new Group());
				g.accountId = account;
				g.groupId = m.groupid;
				g.groupName = m.groupname;
				g.groupType = type;
			}
			g.groupMembersCount++;
		}
		new GroupDaoImpl(app).insertList(new ArrayList<Group>(groups.values()));
	}

	/** Tab_JLYD's chat tile (started directly: the TabHost makes no tab activities here). */
	private ThreadsList openThreadsFromChatTile() {
		return open(started(tile(open(Tab_JLYD.class), 6)), ThreadsList.class);
	}

	/**
	 * Counts the message provider's rows; tests poll it to learn when incoming messages have been
	 * saved.
	 */
	private int stored() {
		Cursor c = app.getContentResolver().query(Ws.MessageTable.CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * isready is a remote call; a RemoteException becomes an AssertionError so the check can sit
	 * inside until lambdas, which cannot throw checked exceptions.
	 */
	private static boolean ready(IChatService chat) {
		try {
			return chat.isready();
		} catch (RemoteException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Builds the row view fresh from the adapter, so it reflects the data even when the list has
	 * not laid out that child.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static void assertRow(ListView list, int position, String name, String message, String unread) {
		View row = row(list, position);
		assertEquals(name, text(row, R.id.buddy_name));
		assertEquals(message, text(row, R.id.message));
		assertEquals(unread, text(row, R.id.msgcenternum));
		// The unread badge must be visible, not just hold the count.
		assertEquals(View.VISIBLE, row.findViewById(R.id.msgcenternum).getVisibility());
	}

	/** Waits for a frame while the main looper runs (the upload reports through it). */
	private static JsonObject waitFrame(Peer peer) throws InterruptedException {
		until(() -> !peer.frames.isEmpty());
		return peer.next();
	}

	private Peer peer(String name, String password) throws Exception {
		Peer p = new Peer(token(name, password));
		peers.add(p);
		return p;
	}

	private static String token(String name, String password) throws Exception {
		// Password grant against server.oauth: user names get the GS_ prefix, and the token is
		// read from the access_token field of the JSON reply.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("server.oauth")).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("grant_type=password&username=GS_" + name + "&password=" + password)
					.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
					.getAsJsonObject().get("access_token").getAsString();
		}
	}

	/** An upload listener that holds each upload at its start until the gate lets it go. */
	private static class Uploads extends IUploadFileListener.Stub {
		/**
		 * Starts with no permits, so every upload waits until the test releases one or ten seconds
		 * pass.
		 */
		final Semaphore gate = new Semaphore(0);
		final BlockingQueue<String> outcomes = new LinkedBlockingQueue<String>();

		/**
		 * Blocks the uploading thread at each progress report; an interrupt is restored on the
		 * thread rather than dropped.
		 */
		@Override
		public void onProgressUpdate(long msgId) {
			try {
				gate.tryAcquire(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		@Override
		public void onUploadSuccess(long msgId) {
			outcomes.add("success " + msgId);
		}

		@Override
		public void onUploadError(long msgId) {
			outcomes.add("error " + msgId);
		}

		/**
		 * Waits up to ten seconds for the next outcome and fails the test if none arrives.
		 */
		String next() throws InterruptedException {
			String o = outcomes.poll(10, TimeUnit.SECONDS);
			assertNotNull("no outcome", o);
			return o;
		}
	}

	/** The other user: a plain chat client. */
	private static class Peer extends WebSocketClient {
		/**
		 * Frames arrive on the socket's thread; the queue hands them over to the test thread.
		 */
		final BlockingQueue<JsonObject> frames = new LinkedBlockingQueue<JsonObject>();

		/**
		 * Connects, logs in with the token and consumes the friends frame the server answers the
		 * login with, so next afterwards returns chat frames only.
		 */
		Peer(String token) throws Exception {
			super(new URI(System.getProperty("server.im")), new Draft_17());
			assertTrue(connectBlocking());
			send(Login.constructJson(token));
			assertEquals("friends", next().get("type").getAsString());
		}

		/**
		 * Fails the test after ten seconds without a frame.
		 */
		JsonObject next() throws InterruptedException {
			JsonObject o = frames.poll(10, TimeUnit.SECONDS);
			assertNotNull("no frame", o);
			return o;
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
		}

		@Override
		public void onMessage(String message) {
			frames.add(JsonParser.parseString(message).getAsJsonObject());
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
		}

		@Override
		public void onError(Exception ex) {
		}
	}
}
