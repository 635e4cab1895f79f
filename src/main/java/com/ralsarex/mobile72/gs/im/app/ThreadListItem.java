/*
 * Shows one conversation row of the thread list. init looks up the row's TextViews and the
 * cursor's column indices once, and bindView then fills them from the current cursor row on every
 * bind. The buddy name comes from a separate query to the user provider through fetchName, which
 * falls back to the numeric id. Audio and picture messages show a fixed label in place of their
 * body, and the unread badge is hidden at zero.
 */
package com.ralsarex.mobile72.gs.im.app;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.data.provider.UserContentProvider;
import com.ralsarex.mobile72.gs.util.DateFormatUtil;

import java.util.Date;

/**
 * Row of ThreadsList (root of R.layout.thread_view): the buddy's name, the latest message, its
 * time and the count of unread messages.
 */
public class ThreadListItem extends LinearLayout {
	private TextView mName;
	private TextView mMessage;
	private TextView mDate;
	private TextView mUnread;
	private int mBuddyIdColumn;
	private int mBodyColumn;
	private int mTypeColumn;
	private int mSentTimeColumn;
	private int mUnreadColumn;

	public ThreadListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must run before the first bindView, with a cursor that carries the thread columns.
	 * getColumnIndexOrThrow throws IllegalArgumentException when one is missing. The cached
	 * indices assume that every later cursor keeps the same column order.
	 */
	public void init(Cursor cursor) {
		mName = (TextView) findViewById(R.id.buddy_name);
		mMessage = (TextView) findViewById(R.id.message);
		mDate = (TextView) findViewById(R.id.date);
		mUnread = (TextView) findViewById(R.id.msgcenternum);
		mBuddyIdColumn = cursor.getColumnIndexOrThrow("buddy_id");
		mBodyColumn = cursor.getColumnIndexOrThrow("msg_body");
		mTypeColumn = cursor.getColumnIndexOrThrow("msg_type");
		mSentTimeColumn = cursor.getColumnIndexOrThrow("msg_sent_time");
		mUnreadColumn = cursor.getColumnIndexOrThrow("unread_count");
	}

	public void bindView(Cursor cursor) {
		long buddyId = cursor.getLong(mBuddyIdColumn);
		// This makes one provider query per bind, run on the calling thread.
		mName.setText(fetchName(getContext(), buddyId));
		// Message types as ChatService stores them: 1 text, 2 audio, 3 picture.
		int type = cursor.getInt(mTypeColumn);
		mMessage.setText(type == 3 ? "[图片]" : type == 2 ? "[语音]" : cursor.getString(mBodyColumn));
		mDate.setText(DateFormatUtil.getRelativeDate(new Date(cursor.getLong(mSentTimeColumn))));
		int unread = cursor.getInt(mUnreadColumn);
		mUnread.setText(String.valueOf(unread));
		// A count of 0 hides the badge; a count of 3 shows "3".
		mUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * The contact's name, or the id when the contact is not stored (NewChatActivity asks too).
	 */
	static String fetchName(Context context, long buddyId) {
		Cursor c = context.getContentResolver().query(
				ContentUris.withAppendedId(UserContentProvider.USERID_FIELD_CONTENT_URI, buddyId),
				new String[] { "name" }, null, null, null);
		// This is the result when the cursor is null or empty: buddy 1024 with no stored contact
		// shows "1024".
		String name = String.valueOf(buddyId);
		if (c != null) {
			if (c.moveToFirst()) {
				name = c.getString(0);
			}
			c.close();
		}
		return name;
	}
}
