/*
 * Shows the members of one contact group for the logged-in account and lets the user act on a
 * chosen member. One cursor is read from the user content provider and shared: the list adapter
 * draws rows from it, and the click handlers move it to a row to read that member. In view mode,
 * tapping a row opens that member's detail screen, and tapping an avatar opens a quick-action bar
 * whose SMS and call items use the member's phone number. In chat mode, tapping a row returns the
 * member's id to the calling activity and finishes.
 */
package com.ralsarex.mobile72.gs.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.base.ActionItem;
import com.ralsarex.mobile72.gs.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.gs.activity.base.QuickAction;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.dao.impl.UserDaoImpl;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.data.provider.UserContentProvider;
import com.ralsarex.mobile72.gs.db.UserTable;
import com.ralsarex.mobile72.gs.task.PtpDialTask;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.ralsarex.mobile72.gs.util.ImageDownloader;
import com.ralsarex.mobile72.gs.util.IntentUtil;
import com.ralsarex.mobile72.gs.util.TextUtil;

public class FriendActivity extends BasetaskActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	/**
	 * Modes read from the "contactaction" extra: VIEW opens the detail screen for a tapped member,
	 * CHAT hands the member id back through setResult.
	 */
	public final static int CONTACTACTION_VIEW = 0;
	public final static int CONTACTACTION_CHAT = 1;

	private LinearLayout loadingBar;
	private LayoutInflater mInflater;
	/**
	 * groupid falls back to 0 when the intent has no "groupid" extra; accountid is replaced in
	 * onCreate by the logged-in user's id.
	 */
	private long groupid, accountid = 0;
	private ListView list;
	private TextView title;
	private Button titlebtn_cancel,titlebtn_ok,titlebtn_refresh;
	private FriendAdapter adapter;
	
	/**
	 * The adapter, onItemClick and showquickactionbar all move this one cursor, so a list position
	 * is used directly as a cursor row.
	 */
	private Cursor usercursor;
	
	private int contactaction = CONTACTACTION_VIEW;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactlist);
		
		accountid = ChmobileApplication.mUser.id;

		userdao = new UserDaoImpl(this);
		mInflater = LayoutInflater.from(getApplicationContext());
		
		list = (ListView) findViewById(R.id.list);
		loadingBar = (LinearLayout) findViewById(R.id.loadingBar);
		loadingBar.setVisibility(View.GONE);
		title = (TextView) findViewById(R.id.title);
		titlebtn_cancel = (Button) findViewById(R.id.titlebtn_cancel);
		titlebtn_ok = (Button) findViewById(R.id.titlebtn_ok);
		titlebtn_refresh = (Button) findViewById(R.id.titlebtn_refresh);

		titlebtn_ok.setOnClickListener(this);
		titlebtn_cancel.setOnClickListener(this);
		titlebtn_refresh.setOnClickListener(this);
		
		
		// FriendgroupActivity supplies these three extras when it opens this screen from a tapped
		// group.
		groupid = getIntent().getLongExtra("groupid", 0);
		contactaction = getIntent().getIntExtra("contactaction", CONTACTACTION_VIEW);
		title.setText(getIntent().getStringExtra("groupname"));

		titlebtn_ok.setVisibility(View.GONE);
		titlebtn_refresh.setVisibility(View.GONE);

		
		// The quick-action bar is built only in view mode, and bindView attaches the avatar
		// listener only in view mode, so mQuickAction is set whenever showquickactionbar can be
		// reached.
		if(contactaction == CONTACTACTION_VIEW){
			initquickactionbar();
		}
		
		
		// The group id goes into the URI path and the selection limits rows to the current
		// account, e.g. groupid 12 and accountid 5 query ".../12" with accountId = "5".
		usercursor = getContentResolver().query(Uri.withAppendedPath(UserContentProvider.GROUPID_FIELD_CONTENT_URI,String.valueOf(groupid)), UserTable.TABLE_COLUMNS,
				"accountId = ?", 
				new String[] {
						String.valueOf(accountid) }, null);

		// On a null or empty cursor no adapter is set and a toast is shown, so the list stays
		// blank.
		if (usercursor != null && usercursor.getCount() > 0) {
			adapter = new FriendAdapter(this,usercursor);
			list.setAdapter(adapter);
		} else {
			AlertUtil.showText(this, "暂无联系人!");
		}
		startManagingCursor(usercursor);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
		// The row position matches the cursor row because the adapter wraps this same cursor.
		usercursor.moveToPosition(position);
		User user = UserTable.parseCursor(usercursor);
		// detelefile is called only when the member has a non-empty profile url.
		if(!TextUtil.isstringnull(user.profile_url)){
			ImageDownloader.detelefile(user.profile_url);
		}
		
		switch(contactaction){
		case CONTACTACTION_VIEW:
			Intent intent = new Intent(this, ContactDetailActivity.class);
			intent.putExtra("user",user);
			startActivity(intent);
			break;
		// FriendgroupActivity receives this result under request code 2 and passes it on to its
		// own caller.
		case CONTACTACTION_CHAT:
				Intent in = new Intent();
				in.putExtra("id", user.id);
				setResult(RESULT_OK, in);
				finish();
			break;
		default :
			break;
		}

	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebtn_cancel:
			finish();
			break;
		// Avatar clicks arrive here because bindView registers this activity as each avatar's
		// click listener.
		case R.id.avatar:
			showquickactionbar(v);
			break;
		}

	}

	/**
	 * Holds the member whose avatar was tapped last; actionBarClickListener reads its phone number
	 * after the bar is shown.
	 */
	private User u;
	private UserDaoImpl userdao;
	private QuickAction mQuickAction;

	private void showquickactionbar(View v){
		// The tag is the row position that getView stored on the avatar.
		Integer i = (Integer)v.getTag();
		usercursor.moveToPosition(i);
		u = UserTable.parseCursor(usercursor);
		mQuickAction.show(v);
	}

    /**
     * Action ids given to ActionItem and matched again in actionBarClickListener.
     */
    public final static int QUICKACTION_SMS = 1;
    public final static int QUICKACTION_CALL = 2;
    public final static int QUICKACTION_P2PCALL = 3;

	public void initquickactionbar(){

		mQuickAction = new QuickAction(this);
		
		ActionItem smsItem = new ActionItem(QUICKACTION_SMS, "短信", getResources()
				.getDrawable(R.drawable.smsbtn));
		ActionItem callItem = new ActionItem(QUICKACTION_CALL, "电话", getResources()
				.getDrawable(R.drawable.callbtn));

        mQuickAction.addActionItem(smsItem);
        mQuickAction.addActionItem(callItem);
		
		mQuickAction.setOnActionItemClickListener(actionBarClickListener);
	}

	/**
	 * Dispatches on the item's action id: SMS and call start intents for u.tel, and the
	 * point-to-point id starts a PtpDialTask kept in the inherited task field.
	 */
	private QuickAction.OnActionItemClickListener actionBarClickListener = new QuickAction.OnActionItemClickListener() {
				@Override
				public void onItemClick(QuickAction source, int pos, int actionId) {
					source.getActionItem(pos);
					if (actionId == QUICKACTION_SMS) {
						IntentUtil.startsmsIntent(FriendActivity.this,u.tel);
					} else if (actionId == QUICKACTION_CALL) {
						IntentUtil.startcallIntent(FriendActivity.this,u.tel);
					} else if(actionId == QUICKACTION_P2PCALL){

						task = PtpDialTask.doPtpDial(
								FriendActivity.this,
								u.tel, u.remote_id);
					}
				}
			};
	
	
	/**
	 * Cursor adapter over usercursor. newView inflates a row and caches its views, bindView fills
	 * them from the current row, and getView tags each avatar with its position.
	 */
	private class FriendAdapter extends CursorAdapter {

		public FriendAdapter(Context context, Cursor c) {
			super(context, c);
		}

		/**
		 * Caches the row's child views in the row's tag so rebinding a recycled row needs no
		 * findViewById.
		 */
		class ChinldHolder {
			ImageView selectchild;
			TextView name;
			ImageView avatar;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			ChinldHolder childHolder = (ChinldHolder) view.getTag();

			User user = UserTable.parseCursor(cursor);
			
			ImageDownloader.getinstace(getApplicationContext()).download(user.profile_url, childHolder.avatar);
			childHolder.name.setText(User.getName(user));
			// The selection marker is hidden because rows in this list are not selectable.
			childHolder.selectchild.setVisibility(View.GONE);
			childHolder.avatar.setVisibility(View.VISIBLE);
			
			// Only view mode attaches an avatar listener, which keeps quick actions out of chat
			// mode.
			switch(contactaction){
			case CONTACTACTION_VIEW:
				childHolder.avatar.setOnClickListener(FriendActivity.this);
				break;
			default :
				break;
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.childlayout, null);
			ChinldHolder childHolder = new ChinldHolder();
			childHolder.selectchild = (ImageView) convertView.findViewById(R.id.selectchild);
			childHolder.name = (TextView) convertView.findViewById(R.id.name);
			childHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			convertView.setTag(childHolder);
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The tag is set after super.getView, so a recycled row always carries its new
			// position rather than its old one.
			View view = super.getView(position, convertView, parent);
			ChinldHolder childHolder = (ChinldHolder) view.getTag();
			childHolder.avatar.setTag(position);
			return view;
		}

	}

}
