/*
 * A list row that shows one group name from a cursor. init must run once before bindView: it finds
 * the name view and resolves the groupName column, throwing if the cursor lacks it. bindView then
 * reuses both for every row, so every cursor bound must keep the same column layout.
 */
package com.ralsarex.mobile72.gs.im.app;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;

/**
 * Row of the group chat list in ThreadsList (root of R.layout.grouplist_item).
 */
public class GroupListItem extends LinearLayout {
	private TextView mName;
	private int mNameColumn;

	public GroupListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Cursor cursor) {
		mName = (TextView) findViewById(R.id.groupName);
		mNameColumn = cursor.getColumnIndexOrThrow("groupName");
	}

	public void bindView(Cursor cursor) {
		mName.setText(cursor.getString(mNameColumn));
	}
}
