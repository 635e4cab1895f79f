/*
 * Shows one conversation and sends into it. onCreate reads the target from the intent and builds
 * the selection shared by the history query and markRead. It then waits for the app's chat service
 * before registering the upload listener. Text goes through checkReady, then the service, then
 * insertOutbound, so a row is stored only after the service took the call. A picture is copied and
 * stored first, then uploaded, and the upload callbacks either clear its wheel or delete its row.
 * onResume and onPause toggle notices and the active buddy, and mark the thread read.
 */
package com.ralsarex.mobile72.gs.im.app;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.base.BaseActivity;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.chatbean.SendMsg;
import com.ralsarex.mobile72.gs.data.provider.GroupsContentProvider;
import com.ralsarex.mobile72.gs.im.common.Ws;
import com.ralsarex.mobile72.gs.util.BitmapUtil;
import com.ralsarex.mobile72.gs.util.FileUtil;
import com.ralsarex.mobile72.gs.util.ImageDownloader;
import com.ralsarex.mobile72.gs.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A chat with one contact (extra "type" 1) or a class group (type 2); "buddy_id" holds the user or
 * group id. The history is the message table; ChatService stores what arrives there, and this
 * screen stores what it sends (is_inbound 0; sender_id the buddy, or the sender itself in a group),
 * so the managed cursor shows both as the provider notifies.
 */
public class NewChatActivity extends BaseActivity {
	private static final String TAG = "NewChatActivity";

	private static final int REQUEST_PICK_PICTURE = 1;
	/**
	 * MessageAdapter reads these columns by position (0 _id, 1 sender_id, 2 body, 3 is_inbound, 4
	 * type), so reordering them breaks bindView.
	 */
	private static final String[] MESSAGE_PROJECTION = { "_id", "sender_id", "body", "is_inbound", "type" };

	/**
	 * -1 when the intent has no buddy_id.
	 */
	private long mBuddyId;
	private boolean mGroup;
	private String mSelection;
	/**
	 * Read by the service callback: when it arrives after onResume, it sets the active buddy that
	 * onResume could not.
	 */
	private boolean mResumed;
	/**
	 * Null until the app's chat service connects; every use checks for null first.
	 */
	private IChatService mChatService;
	private EditText mInput;
	private final Handler mHandler = new Handler();
	/** Ids of sent picture messages whose upload has not finished. */
	private final Set<Long> mUploading = new HashSet<Long>();
	/**
	 * Names cached per sender id for the life of the screen, so each id is looked up once.
	 */
	private final Map<Long, String> mNames = new HashMap<Long, String>();
	private MessageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_view);
		mBuddyId = getIntent().getLongExtra("buddy_id", -1);
		// Type 1 is the default, so an intent without type opens a one-to-one chat.
		mGroup = getIntent().getIntExtra("type", 1) == 2;

		((TextView) findViewById(R.id.title_text)).setText(mGroup ? fetchGroupName() : fetchName(mBuddyId));
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mInput = (EditText) findViewById(R.id.edtInput);
		findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});
		findViewById(R.id.ivChosePhoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked before the picker opens, so no picture is picked while the service
				// cannot send it.
				if (checkReady()) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					startActivityForResult(intent, REQUEST_PICK_PICTURE);
				}
			}
		});

		// A group's messages carry its id; a one-to-one thread is the buddy's messages outside groups.
		mSelection = mGroup ? "group_id=?" : "group_id=0 AND sender_id=?";
		// Both selections have one placeholder, which takes mBuddyId. markRead reuses the same
		// selection with "is_read=0 AND" in front.
		Cursor cursor = getContentResolver().query(Ws.MessageTable.CONTENT_URI, MESSAGE_PROJECTION, mSelection,
				new String[] { String.valueOf(mBuddyId) }, "_id ASC");
		// The activity then looks after the cursor's life, closing it when the activity is
		// destroyed.
		startManagingCursor(cursor);
		mAdapter = new MessageAdapter(this, cursor);
		((ListView) findViewById(R.id.history)).setAdapter(mAdapter);

		final ChmobileApplication app = ChmobileApplication.getApplication();
		app.callWhenServiceConnected(mHandler, new Runnable() {
			@Override
			public void run() {
				mChatService = app.getChatService();
				if (mChatService == null || isFinishing()) {
					return;
				}
				try {
					mChatService.registerUploadListener(mUploadListener);
					// onResume ran while mChatService was still null, so its setActiveBuddy did
					// nothing; this call makes up for it.
					if (mResumed) {
						mChatService.setActiveBuddyId(mBuddyId);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mResumed = true;
		// While this window is in front ChatService raises no notice for arriving messages.
		NotificationHelper.getInstance().setMsgWindowAlive(true);
		// The service learns which id is shown here, and markRead clears what arrived before the
		// screen came up.
		setActiveBuddy(mBuddyId);
		markRead();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mResumed = false;
		NotificationHelper.getInstance().setMsgWindowAlive(false);
		// -1 clears the active id, so this buddy's messages raise notices again.
		setActiveBuddy(-1);
		markRead();
	}

	/**
	 * What this screen shows is read (what arrived while it was in front too, on leaving): the
	 * thread's unread count drops to 0.
	 */
	private void markRead() {
		ContentValues cv = new ContentValues();
		cv.put("is_read", 1);
		// For a one-to-one chat this also marks outbound rows read, which does no harm because
		// unread_count counts inbound rows only.
		getContentResolver().update(Ws.MessageTable.CONTENT_URI, cv, "is_read=0 AND " + mSelection,
				new String[] { String.valueOf(mBuddyId) });
	}

	@Override
	protected void onDestroy() {
		// Null when the service never connected; no listener was registered then.
		if (mChatService != null) {
			try {
				mChatService.unregisterUploadListener(mUploadListener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	/**
	 * ChatService sends a picture to the id set when its upload is asked for, and raises no notice
	 * for this id's messages.
	 */
	private void setActiveBuddy(long id) {
		if (mChatService != null) {
			try {
				mChatService.setActiveBuddyId(id);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * ChatService drops what is sent while it is not logged in, so nothing is sent or stored then.
	 */
	private boolean checkReady() {
		boolean ready = false;
		try {
			// A RemoteException leaves ready false, so it counts as not connected.
			ready = mChatService != null && mChatService.isready();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (!ready) {
			Toast.makeText(this, "未连接到聊天服务器，请稍后再试", Toast.LENGTH_SHORT).show();
		}
		return ready;
	}

	private void sendText() {
		// Trimmed, so input that is only whitespace sends nothing and stays in the box.
		String text = mInput.getText().toString().trim();
		if (text.length() == 0 || !checkReady()) {
			return;
		}
		try {
			mChatService.sendtextmsg(mGroup ? SendMsg.createGroupTextMessage(mBuddyId, text)
					: SendMsg.createTextMsg(mBuddyId, text));
		} catch (RemoteException e) {
			e.printStackTrace();
			// A failed send stores no row and keeps the typed text.
			return;
		}
		insertOutbound(text, 1);
		mInput.setText("");
	}

	/**
	 * Stores a sent message the way ChatService stores received ones; returns its row id.
	 */
	private long insertOutbound(String body, int type) {
		long now = System.currentTimeMillis();
		ContentValues cv = new ContentValues();
		// In a group, the row's sender is this account and group_id carries the group. In a
		// one-to-one chat, sender_id is the buddy, which keeps the row in that buddy's thread,
		// since threads group by sender_id.
		cv.put("sender_id", mGroup ? ChmobileApplication.fetchMyselfId() : mBuddyId);
		cv.put("body", body);
		cv.put("is_inbound", 0);
		cv.put("type", type);
		// A sent message gets the local clock for both times.
		cv.put("sent_time", now);
		cv.put("received_time", now);
		cv.put("group_id", mGroup ? mBuddyId : 0);
		Uri uri = getContentResolver().insert(Ws.MessageTable.CONTENT_URI, cv);
		// -1 when the resolver returns no URI.
		return uri == null ? -1 : ContentUris.parseId(uri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, missing data and a service that is not ready all end here with nothing
		// stored.
		if (requestCode != REQUEST_PICK_PICTURE || resultCode != RESULT_OK || data == null
				|| data.getData() == null || !checkReady()) {
			return;
		}
		// The picture is copied and scaled down like SendPhotoActivity does; the local copy is the
		// row's body, the uploaded address is what ChatService sends.
		File file;
		try {
			// Makes sure the photo directory exists before the copy is written.
			FileUtil.checksdfilepath(FileUtil.PHOTO);
			file = new File(FileUtil.PHOTO, FileUtil.getfilename() + ".jpg");
			FileUtil.copy(getContentResolver().openInputStream(data.getData()), new FileOutputStream(file));
			// The stored and uploaded file is this processed copy, not the picked original.
			BitmapUtil.compress(file, 480, 75);
		} catch (IOException e) {
			LogUtil.e(TAG, "pick picture: " + e);
			Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// Stored before the upload, with type 3 and a local-path body, so the row shows at once
		// with its wheel. msgId links the later upload callbacks to this row.
		long msgId = insertOutbound(file.getPath(), 3);
		mUploading.add(msgId);
		// This runs before onResume; the upload's target must already be set when it is asked for.
		setActiveBuddy(mBuddyId);
		try {
			mChatService.sendfile(msgId, file.getPath(), mGroup);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called on the upload thread; the work is posted to the UI thread. Only ids this screen
	 * started are handled.
	 */
	private final IUploadFileListener.Stub mUploadListener = new IUploadFileListener.Stub() {
		@Override
		public void onProgressUpdate(long msgId) throws RemoteException {
			// The row shows its progress from the moment it is stored.
		}

		@Override
		public void onUploadSuccess(final long msgId) throws RemoteException {
			// Posting keeps mUploading and the adapter on the UI thread, the only thread that
			// touches them.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// remove returns false for ids this screen never started or already settled,
					// so those are ignored.
					if (mUploading.remove(msgId)) {
						// The row's data did not change, so no provider notice comes; redrawing is
						// what hides its wheel.
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		}

		@Override
		public void onUploadError(final long msgId) throws RemoteException {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The picture never reached the buddy, so its row goes.
					if (mUploading.remove(msgId)) {
						// Deleting through the row URI notifies the managed cursor, which drops
						// the row from the list.
						getContentResolver().delete(
								ContentUris.withAppendedId(Ws.MessageTable.CONTENT_URI, msgId), null, null);
						Toast.makeText(NewChatActivity.this, "图片发送失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	};

	/**
	 * The contact's name, or the id when the contact is not stored.
	 */
	private String fetchName(long userId) {
		String name = mNames.get(userId);
		if (name == null) {
			name = ThreadListItem.fetchName(this, userId);
			mNames.put(userId, name);
		}
		return name;
	}

	private String fetchGroupName() {
		// Kept when the groups provider has no row for this group and account.
		String name = String.valueOf(mBuddyId);
		// The group id goes in the URI, and the selection limits the match to this account's
		// groups.
		Cursor c = getContentResolver().query(
				ContentUris.withAppendedId(GroupsContentProvider.GROUPID_FIELD_CONTENT_URI, mBuddyId),
				new String[] { "groupName" }, "accountId=?",
				new String[] { String.valueOf(ChmobileApplication.fetchMyselfId()) }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				name = c.getString(0);
			}
			c.close();
		}
		return name;
	}

	/**
	 * Rows are R.layout.message_item: received messages on the left, sent ones on the right with a
	 * progress wheel while their picture uploads. Types as ChatService stores them: 1 text,
	 * 2 audio, 3 picture (the body is its address, or the local copy for a sent one).
	 */
	private final class MessageAdapter extends CursorAdapter {
		private final LayoutInflater mInflater;

		public MessageAdapter(Context context, Cursor c) {
			super(context, c);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// One layout serves both directions: views are recycled between inbound and outbound
			// rows, so bindView resets side, bubble and visibility every time.
			return mInflater.inflate(R.layout.message_item, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The _id is what mUploading holds, so it decides whether the wheel shows.
			long id = cursor.getLong(0);
			boolean inbound = cursor.getInt(3) == 1;
			int type = cursor.getInt(4);
			String body = cursor.getString(2);

			((LinearLayout) view).setGravity(inbound ? Gravity.LEFT : Gravity.RIGHT);
			// The wheel shows only on sent rows still waiting for their upload.
			view.findViewById(R.id.left_status_progress).setVisibility(
					!inbound && mUploading.contains(id) ? View.VISIBLE : View.GONE);
			view.findViewById(R.id.messageView).setBackgroundResource(
					inbound ? R.drawable.chatfrom_bg_normal : R.drawable.chatto_bg_normal);
			TextView username = (TextView) view.findViewById(R.id.username);
			// Sender names show only on received group messages; a one-to-one chat already names
			// the buddy in the title.
			username.setVisibility(mGroup && inbound ? View.VISIBLE : View.GONE);
			if (mGroup && inbound) {
				username.setText(fetchName(cursor.getLong(1)));
			}

			TextView text = (TextView) view.findViewById(R.id.message_text);
			ImageView picture = (ImageView) view.findViewById(R.id.message_picture);
			text.setVisibility(type == 3 ? View.GONE : View.VISIBLE);
			picture.setVisibility(type == 3 ? View.VISIBLE : View.GONE);
			// Forgets a download still pending for this recycled view.
			ImageDownloader.getinstace(context).download(null, picture);
			if (type != 3) {
				// Audio shows a fixed label instead of its body.
				text.setText(type == 2 ? "[语音]" : body);
			} else if (body != null && body.startsWith("/")) {
				// A body starting with "/" is a local path, the copy that onActivityResult stored,
				// so it is decoded straight from the file.
				picture.setImageBitmap(BitmapFactory.decodeFile(body));
			} else {
				// Cleared first, so a recycled view does not show the previous row's picture while
				// the download runs.
				picture.setImageDrawable(null);
				ImageDownloader.getinstace(context).download(body, picture);
			}
		}
	}
}
