/*
 * Shows the user's one-to-one chat threads and group chats in two tabs switched by a pair of radio
 * buttons. Each tab is backed by a managed cursor from a content provider and a CursorAdapter that
 * inflates item views. Tapping a row first checks that the buddy or group exists locally, then
 * opens NewChatActivity with type 1 for a person or 2 for a group; otherwise it sends the user to
 * the contact chooser, whose result also opens a one-to-one chat. A chat-service listener
 * registered in onCreate and released in onDestroy drives a status panel with connection messages.
 * A content observer and onResume both call updateViews to swap between the list and the empty
 * view, and a long-press menu on the thread list deletes a thread by its row id.
 */
package com.ralsarex.mobile72.gs.im.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.base.BaseActivity;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.provider.GroupsContentProvider;
import com.ralsarex.mobile72.gs.data.provider.UserContentProvider;
import com.ralsarex.mobile72.gs.im.common.Ws;
import com.umeng.common.Log;

/**
 * Holds the views found in onCreate and the two cursors, which startManagingCursor ties to the
 * activity lifecycle.
 */
public class ThreadsList extends BaseActivity {
    private static final String LOG_TAG = "ThreadsList";

    /**
     * Request code for the contact chooser; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    private static final int REQUEST_CHOOSE_CONTACT = 1;
    /**
     * Menu item id for deleting a thread, matched in onContextItemSelected.
     */
    private static final int ID_REMOVE_THREAD = 1;
    /**
     * "_id" must stay in this list because CursorAdapter uses it for row ids, and the delete menu
     * turns that id into a thread URI.
     */
    private static final String[] THREAD_PORJECTION = {
        "_id",
        "buddy_id",
        "msg_body",
        "msg_id",
        "msg_is_inbound",
        "msg_outbound_status",
        "msg_receive_time",
        "msg_sent_time",
        "msg_type",
        "unread_count",
    };
    /**
     * Columns for the contact lookups; their order fixes the index constants below.
     */
    private static final String[] CONTACT_PROJECTION = new String[] {
        "userId",
        "name",
        "nickname",
        "profile_url",
    };
    /**
     * These indices follow the CONTACT_PROJECTION order; reordering that array shifts what
     * getString(mContactName) returns in the context menu.
     */
    private static final int mContactId = 0;
    private static final int mContactName = 1;
    private static final int mContactNickname = 2;
    private static final int mContactProfileUrl = 3;
    /**
     * "groupId" is what the group click handler reads, and "_id" gives the group adapter its row
     * ids.
     */
    private static final String[] GROUP_PROJECTION = new String[] {
            "_id",
            "groupId",
            "groupName",
    };
    private ThreadAdapter mAdapter;
    private GroupAdapter mGroupAdapter;
    private Cursor mThreadsCursor;
    private Cursor mGroupsCursor;
    private ListView mListView;
    private Button mBackButton;
    private Button mChooseContactButton;
    private TextView mTitleText;
    private LinearLayout mStatusPanel;
    private TextView mStatusMessage;
    private TabHost mTabHost;
    private RadioButton mBtnSingleChatList;
    private RadioButton mBtnGroupChatList;
    private ListView mGroupListView;
    /**
     * May be null, in which case no listener is registered and no connection updates reach the
     * status panel.
     */
    private IChatService mChatService;

    /**
     * Static entry point that starts this screen from any activity with a plain explicit intent.
     */
    public static void browerThreads(Activity from) {
        Intent intent = new Intent(from, ThreadsList.class);
        from.startActivity(intent);
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thread_list);

        // A RemoteException while registering only prints the trace, so the screen still works but
        // gets no status updates.
        mChatService = ChmobileApplication.getApplication().getChatService();
        if(mChatService != null) {
            try {
                mChatService.registerChatListener(mChatListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        mListView = (ListView) findViewById(R.id.list);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mBackButton = (Button) findViewById(R.id.back_button);
        mChooseContactButton = (Button) findViewById(R.id.btnChooseContact);
        mStatusPanel = (LinearLayout) findViewById(R.id.status_panel);
        mStatusMessage = (TextView) findViewById(R.id.status_message);
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        // setup() must run before addTab when the TabHost is looked up by id rather than owned by
        // a TabActivity. The order of the two addTab calls gives the indices 0 and 1 that the
        // radio buttons select.
        mTabHost.setup();
        mTabHost.addTab(mTabHost.newTabSpec("singlechat")
                .setIndicator("singlechat").setContent(R.id.singleChat)
                );
        mTabHost.addTab(mTabHost.newTabSpec("groupchat")
                .setIndicator("groupchat").setContent(R.id.groupList)
                );
        mBtnSingleChatList = (RadioButton)findViewById(R.id.btnSingleChat);
        mBtnGroupChatList = (RadioButton)findViewById(R.id.btnGroupChat);
        mGroupListView = (ListView)findViewById(R.id.groupList);

        // Only the newly checked button acts, so each switch of the radio pair moves the tab once
        // and retitles the header; the callback for the unchecked side is ignored.
        mBtnSingleChatList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    mTabHost.setCurrentTab(0);
                    updateWidget(true);
                }
            }
        });
        mBtnGroupChatList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    mTabHost.setCurrentTab(1);
                    updateWidget(false);
                }
            }
        });

        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mChooseContactButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                browerContactList();
            }

        });
        ContentResolver cr = getContentResolver();
        // No selection or sort order is given, so every thread row the provider returns is listed
        // in its default order.
        mThreadsCursor = cr.query(Ws.ThreadTable.CONTENT_URI, THREAD_PORJECTION, null, null, null);
        startManagingCursor(mThreadsCursor);
        mAdapter = new ThreadAdapter(this, mThreadsCursor);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);
        // The Handler is created on the main thread, so onChange runs there. Any change notified
        // for this cursor's data reruns updateViews, keeping the empty view in step with the row
        // count.
        mThreadsCursor.registerContentObserver(new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                updateViews();
            }
        });

        // Groups are queried per account: the current user's id is appended to the URI, and only
        // rows with groupType '3' are kept. ChmobileApplication.mUser must already be set when
        // this screen is created.
        Uri groupUri = ContentUris
                .withAppendedId(GroupsContentProvider.ACCOUNTID_FIELD_CONTENT_URI, ChmobileApplication.mUser.id);
        mGroupsCursor = cr.query(groupUri, GROUP_PROJECTION, "groupType in ('3')", null, null);

        startManagingCursor(mGroupsCursor);
        mGroupAdapter = new GroupAdapter(this, mGroupsCursor);
        mGroupListView.setAdapter(mGroupAdapter);
        mGroupListView.setOnItemClickListener(mOnGroupItemClickListener);

        // Only the thread list gets a context menu; a long press on the group list opens nothing.
        registerForContextMenu(mListView);
    }

    /**
     * Moves the shared thread cursor to the tapped row. It is the same cursor the adapter draws
     * from, so the list position maps straight to the row.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mThreadsCursor.moveToPosition(position);
            long buddyId = mThreadsCursor.getLong(mThreadsCursor.getColumnIndexOrThrow("buddy_id"));
            if(userExists(buddyId)) {
                browerHistoryChat(buddyId);
            } else {
                Toast.makeText(ThreadsList.this, "开始同步联系人信息", Toast.LENGTH_SHORT).show();
                browerContactList();
            }
        }

    };
    private AdapterView.OnItemClickListener mOnGroupItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            Cursor cursor = (Cursor)parent.getItemAtPosition(position);
            long buddyId = cursor.getLong(cursor.getColumnIndexOrThrow("groupId"));
            if(groupExists(buddyId)) {
                browerHistoryGroupChat(buddyId);
            } else {
                Toast.makeText(ThreadsList.this, "开始同步群组信息", Toast.LENGTH_SHORT).show();
                browerContactList();
            }
        }
    };

    /**
     * Looks up the buddy by id, limited to members of groups of type 3, 4 or 5. Returns true only
     * if the query yields a cursor with at least one row, and closes the cursor whenever it is
     * non-null.
     */
    private boolean userExists(long buddyId) {
        Uri contactUri = ContentUris.withAppendedId(UserContentProvider.USERID_FIELD_CONTENT_URI, buddyId);
        Cursor userCur = getContentResolver().query(contactUri, CONTACT_PROJECTION, "groupId in ( select groupId from groups WHERE groupType in ('3','4','5') )", null, null);
        boolean exists = userCur != null && userCur.moveToFirst();
        if(userCur != null) {
            userCur.close();
        }
        return exists;
    }

    /**
     * Same pattern for groups: the group id goes in the URI and accountId must equal the current
     * user's id, so a group belonging to another account counts as missing.
     */
    private boolean groupExists(long buddyId) {
        Uri groupUri = ContentUris.withAppendedId(GroupsContentProvider.GROUPID_FIELD_CONTENT_URI, buddyId);
        Cursor groupCur = getContentResolver().query(groupUri, new String[] {"groupId", "groupName"}, "accountId=?", new String[] {String.valueOf(ChmobileApplication.fetchMyselfId())}, null);
        boolean exists = groupCur != null && groupCur.moveToFirst();
        if(groupCur != null) {
            groupCur.close();
        }
        return exists;
    }

    /**
     * The choose-contact button is shown only on the one-to-one tab, since a picked contact always
     * opens a type 1 chat.
     */
    private void updateWidget(boolean single) {
        if(single) {
            mTitleText.setText("对话");
            mChooseContactButton.setVisibility(View.VISIBLE);
        } else {
            mTitleText.setText("群聊");
            mChooseContactButton.setVisibility(View.GONE);
        }
    }

    /**
     * Visibility is set only when it differs from the current state. When hiding, the message is
     * ignored, so callers pass null.
     */
    private void showStatePanel(boolean show, String message) {
        if(show) {
            if(mStatusPanel.getVisibility() != View.VISIBLE) {
                mStatusPanel.setVisibility(View.VISIBLE);
            }
            mStatusMessage.setText(message);
        } else {
            if(mStatusPanel.getVisibility() != View.GONE) {
                mStatusPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * newView inflates and calls init, and bindView fills the item from the current row. The root
     * of thread_view must therefore be a ThreadListItem, or the casts fail.
     */
    private final class ThreadAdapter extends CursorAdapter {

        private LayoutInflater mLayoutInflater;

        public ThreadAdapter(Context context, Cursor c) {
            super(context, c);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((ThreadListItem) view).bindView(cursor);
        }

        @Override
        public View newView(Context context, Cursor cursor,
                ViewGroup parent) {
            ThreadListItem listItem = (ThreadListItem) mLayoutInflater
                    .inflate(R.layout.thread_view, parent, false);
            listItem.init(cursor);
            return listItem;
        }
    }

    /**
     * Mirrors ThreadAdapter, using GroupListItem and the group item layout; the same cast
     * requirement applies.
     */
    private final class GroupAdapter extends CursorAdapter {

        private LayoutInflater mLayoutInflater;

        public GroupAdapter(Context context, Cursor c) {
            super(context, c);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((GroupListItem) view).bindView(cursor);
        }

        @Override
        public View newView(Context context, Cursor cursor,
                ViewGroup parent) {
            GroupListItem listItem = (GroupListItem) mLayoutInflater
                    .inflate(R.layout.grouplist_item, parent, false);
            listItem.init(cursor);
            return listItem;
        }
    }

    /**
     * Refreshes the list/empty switch on every return, since rows may have changed while the
     * screen was hidden, then clears pending notifications through NotificationHelper.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateViews();
        NotificationHelper.getInstance().notificationCancel(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mChatService != null) {
            try {
                // Registered once in onCreate, so released at destroy: while another screen is in
                // front the panel still follows, and shows the current state on return.
                mChatService.unregistenerChatListener(mChatListener);
                mChatService = null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Worked case: a null cursor or zero rows hides the list and shows the empty view, while one
     * or more rows do the reverse. Only the thread cursor is checked, not the group cursor.
     */
    void updateViews() {
        if (mThreadsCursor != null && mThreadsCursor.getCount() > 0) {
            findViewById(R.id.list).setVisibility(View.VISIBLE);
            findViewById(R.id.empty).setVisibility(View.GONE);
        } else {
            findViewById(R.id.list).setVisibility(View.GONE);
            findViewById(R.id.empty).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the chooser by an implicit action string and waits for a result. The answering
     * activity is expected to put the chosen id in the "id" extra.
     */
    void browerContactList() {
        Intent intent = new Intent("com.ralsarex.mobile72.gs.contacts.chat");
        startActivityForResult(intent, REQUEST_CHOOSE_CONTACT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other request codes are ignored, and an id of -1 opens no chat.
        if(requestCode == REQUEST_CHOOSE_CONTACT && resultCode == Activity.RESULT_OK) {
            long uid = data.getExtras().getLong("id");
            Log.d(LOG_TAG, "uid: " + uid);
            if(uid != -1) {
                browerHistoryChat(uid);
            }
        }
    }

    /**
     * Type 1 marks a one-to-one chat, and buddy_id carries the user id.
     */
    void browerHistoryChat(long buddyId) {
        Intent intent = new Intent(this, NewChatActivity.class);
        intent.putExtra("buddy_id", buddyId);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    /**
     * Type 2 marks a group chat; the group id travels in the same buddy_id extra, so the type is
     * what separates the two cases.
     */
    void browerHistoryGroupChat(long groupId) {
        Intent intent = new Intent(this, NewChatActivity.class);
        intent.putExtra("buddy_id", groupId);
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            // If the cast fails, the method returns before any header or item is added.
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (Exception e) {
            Log.e(LOG_TAG, "bad menuinfo", e);
            return;
        }

        // Get the thread at this position in the list.
        Cursor threadCursor = (Cursor) mAdapter.getItem(info.position);

        // Unlike userExists, this lookup has no group-type filter, so any stored user can supply
        // the header title.
        long buddyId = threadCursor.getLong(threadCursor
                .getColumnIndexOrThrow("buddy_id"));
        Uri contactUri = ContentUris.withAppendedId(UserContentProvider.USERID_FIELD_CONTENT_URI, buddyId);
        ContentResolver cr = getContentResolver();
        Cursor userCursor = cr.query(contactUri, CONTACT_PROJECTION, null, null, null);
        if (userCursor != null && userCursor.moveToFirst()) {
            // If the lookup fails, the menu has no header but still offers delete.
            String username = userCursor.getString(mContactName);
            menu.setHeaderTitle(username);
        } else {
            Log.e("ThreadListItem", "fetch userinfo fail.");
        }
        if (userCursor != null) {
            userCursor.close();
        }

        // The delete item is added whether or not the header lookup worked.
        menu.add(0, ID_REMOVE_THREAD, 0, R.string.delete_thread);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (Exception e) {
            Log.e(LOG_TAG, "bad menuinfo", e);
            return false;
        }

        // info.id is the row's "_id" from the thread cursor, which CursorAdapter reports as the
        // item id.
        long threadId = info.id;
        switch (item.getItemId()) {
            case ID_REMOVE_THREAD: {
                // Deletes that one thread row by appending its id to the thread URI. The list is
                // not refreshed here; it relies on the cursor's observers.
                Uri threadUri = ContentUris.withAppendedId(Ws.ThreadTable.CONTENT_URI, threadId);
                getContentResolver().delete(threadUri, null, null);
                return true;
            }
            default:
                break;
        }

        return false;
    }

    /**
     * Each connection event maps to a panel state: success hides the panel, open and reconnect
     * show a connecting message, and login error, connection error and close each show their own
     * message.
     */
    private IChatListener.Stub mChatListener = new IChatListener.Stub() {

        @Override
        public void onSuccess() throws RemoteException {
            showStatePanel(false, null);
        }

        @Override
        public void onReConnect() throws RemoteException {
            showStatePanel(true, "正在建立连接...");
        }

        @Override
        public void onOpen() throws RemoteException {
            showStatePanel(true, "正在建立连接...");
        }

        @Override
        public void onLoginError() throws RemoteException {
            showStatePanel(true, "登录失败");
        }

        @Override
        public void onError() throws RemoteException {
            showStatePanel(true, "与服务器建立连接失败");
        }

        @Override
        public void onClose() throws RemoteException {
            showStatePanel(true, "连接关闭");
        }
    };
}
