/*
 * Lists the account's contact groups of one type (class or friend) from the local group store, and
 * switches type with a radio group. If nothing is stored locally at startup, or when refresh is
 * tapped, RefreshTask fetches the groups from the server. It deletes this account's stored group
 * links and groups of types 3 to 5, inserts the new members and groups, then reloads the list.
 * Tapping a group opens FriendActivity in a mode chosen from this screen's intent action. A
 * RESULT_OK from that screen is passed back to this screen's caller before it finishes. The radio
 * buttons stay unclickable until a load completes.
 */
package com.ralsarex.mobile72.gs.activity;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.adapter.GroupAdapter;
import com.ralsarex.mobile72.gs.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.dao.impl.GroupDaoImpl;
import com.ralsarex.mobile72.gs.data.model.FriendMem;
import com.ralsarex.mobile72.gs.data.model.Friends;
import com.ralsarex.mobile72.gs.data.model.Group;
import com.ralsarex.mobile72.gs.data.provider.UserContentProvider;
import com.ralsarex.mobile72.gs.db.UserTable;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.ralsarex.mobile72.gs.util.CleanUtil;
import com.ralsarex.mobile72.gs.util.LogUtil;
import com.telnenix.api.school.android.ClientException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendgroupActivity extends BasetaskActivity implements View.OnClickListener,AdapterView.OnItemClickListener,
RadioGroup.OnCheckedChangeListener{

	private static final String TAG = FriendgroupActivity.class.getSimpleName();
	private LinearLayout loadingBar;
	private long accountid = 0;
	private ListView list;
	private Button titlebtn_cancel,titlebtn_ok,titlebtn_refresh;
	private GroupAdapter adapter;
	private RadioGroup radiogrouptype;
	private RadioButton btnclass,btnfriend;
	
	/**
	 * The intent action chooses between view and chat mode in onItemClick.
	 */
	private String action = "";
	
	/**
	 * These are SQL IN-list fragments passed to querygroup; their numbers match the group types
	 * stored by insertDataBase, e.g. class members are stored with type 3.
	 */
	final private String GROUPTYPE_CLASS = "('3')";//班级群组
	final private String GROUPTYPE_FRIENG = "('4')";//亲友群组
	final private String GROUPTYPE_SCHOOL =  "('5')";//学校群组
	private String grouptype;//群组

	/** Call on the activity first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendgroup);
		groupdao = new GroupDaoImpl(this);
		accountid = ChmobileApplication.mUser.id;
		
		action = getIntent().getAction();

		list = (ListView) findViewById(R.id.list);
		loadingBar = (LinearLayout) findViewById(R.id.loadingBar);
		loadingBar.setVisibility(View.GONE);

		titlebtn_cancel = (Button) findViewById(R.id.titlebtn_cancel);
		titlebtn_ok = (Button) findViewById(R.id.titlebtn_ok);
		titlebtn_refresh = (Button) findViewById(R.id.titlebtn_refresh);
		
		btnclass = (RadioButton) findViewById(R.id.btnclass);
		btnfriend = (RadioButton) findViewById(R.id.btnfriend);
		radiogrouptype = (RadioGroup) findViewById(R.id.radiogrouptype);
		
		titlebtn_cancel.setOnClickListener(this);
		titlebtn_refresh.setOnClickListener(this);
		
		titlebtn_ok.setVisibility(View.GONE);

		
		radiogrouptype.setOnCheckedChangeListener(this);
		
		// Type switching is locked until groups are shown, either from the local store below or
		// when RefreshTask finishes.
		setcheckable(false);
		titlebtn_refresh.setVisibility(View.VISIBLE);
		grouptype = GROUPTYPE_CLASS;
		adapter = new GroupAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// The local store is read first, and the network is used only when it holds no groups of
		// this type.
		List<Group> l = groupdao.querygroup(accountid,grouptype);
		if (l != null && l.size() > 0) {
			adapter.add(l);
			setcheckable(true);
		} else {
			dorefresh();
		}
	}
	
	private void dorefresh(){
		// A new refresh starts only if the previous task in the inherited task field has finished,
		// so repeated taps do not run overlapping refreshes.
		if ( CleanUtil.isAsynctaskFinished(task)){
			task = new RefreshTask().execute();
		}
	}
	
	private GroupDaoImpl groupdao;
	/**
	 * @param listfriend
	 * @param grouptype 组类型
	 */
	private void insertDataBase(List<FriendMem> listfriend,int grouptype){

		if (listfriend != null && listfriend.size() > 0) {
			
			
			Map<String,Group> map = new HashMap<String, Group>();
			
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			for (FriendMem f : listfriend) {
				
				// Entries with id -1 add neither a user row nor a member count.
				if(f.id != -1){// User转换
					Group g = map.get(String.valueOf(f.groupid));
					if(g != null){
						g.groupMembersCount++;
					}else{
						g = new Group();
						g.groupMembersCount = 1;
						g.accountId = accountid;
						g.groupId = f.groupid;
						g.groupName = f.groupname;
						g.groupType = grouptype;
						map.put(String.valueOf(f.groupid),g);
					}
					
					//肯定是新增
					ContentValues values = UserTable.getUserContentValuesbyFriend(f, accountid);
					ops.add(ContentProviderOperation.newInsert(UserContentProvider.CONTENT_URI).withValues(values).build());
				}
				
			}
			// Batch failures are only logged, and the groups are still inserted afterwards.
			try {
				// The authority string must match the one the user content provider is registered
				// under, or applyBatch cannot reach it.
				getContentResolver().applyBatch("com.ralsarex.mobile72.gs.data.provider.usercontentprovider",ops);
			} catch (RemoteException e) {
				LogUtil.d(TAG, e.getMessage());
			} catch (OperationApplicationException e) {
				LogUtil.d(TAG, e.getMessage());
			}
			

			List<Group> list = new ArrayList<Group>();
			for (Map.Entry<String, Group> e : map.entrySet()) {
				list.add(e.getValue());
			}
			groupdao.insertList(list);

		}

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// View mode is the default, and only the chat action switches to chat mode.
		int contactaction = FriendActivity.CONTACTACTION_VIEW;
		// Any other action keeps the view mode.
		if("com.ralsarex.mobile72.gs.contacts.view".equals(action)){
			contactaction = FriendActivity.CONTACTACTION_VIEW;
		}else if("com.ralsarex.mobile72.gs.contacts.chat".equals(action)){
			contactaction = FriendActivity.CONTACTACTION_CHAT;
		}
		Intent intent = new Intent(this, FriendActivity.class);
		Group g = (Group) adapter.getItem(position);
		intent.putExtra("groupid", g.groupId);
		intent.putExtra("groupname", g.groupName);
		intent.putExtra("contactaction", contactaction);
		// Request code 2 is the one onActivityResult checks before passing a result on.
		startActivityForResult(intent, 2);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebtn_cancel:
			finish();
			break;
		case R.id.titlebtn_refresh:
			dorefresh();
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the picked member's "id" extra from FriendActivity straight back to this
		// activity's caller.
		if(resultCode == RESULT_OK && requestCode == 2){
			setResult(RESULT_OK, data);
			finish();
		}
		
	}
	
	private class RefreshTask extends AsyncTask<Void,Void,Friends>{

		@Override
		protected Friends doInBackground(Void... params) {
			// Stays null when the client call throws; onPostExecute then shows the no-contacts
			// toast instead of clearing stored data.
			Friends friends = null;
			try {
				friends = ChmobileApplication.client.GetFriendGroup(
						FriendgroupActivity.this, ChmobileApplication.mUser.id);
			} catch (ClientException e) {
				doError(e);
			}
			return friends;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Friends result) {
			super.onPostExecute(result);
			List<Group> l;
			// Links are deleted before groups because the link delete picks its groupIds with a
			// subquery on the groups table; deleting the groups first would leave that subquery
			// matching nothing.
			if (result != null) {
				//删除用户群组关联信息
				getContentResolver().delete(Uri.withAppendedPath(UserContentProvider.ACCOUNTID_FIELD_CONTENT_URI, 
						String.valueOf(accountid)), "groupId in ( select groupId from groups WHERE groupType in " +
								"('3','4','5') )", null);
			
				//删除群组信息
				groupdao.execSql("delete from groups where accountId = '"+String.valueOf(accountid)+"' and groupType in " +
						"('3','4','5')", null);
				
				//插入群组
				insertDataBase(result.class_members,3);
				// Class members are stored as type 3 and friends as type 4, matching
				// GROUPTYPE_CLASS and GROUPTYPE_FRIENG.
				insertDataBase(result.friend,4);
				
				// Reloads only the type that is currently selected in the radio group.
				adapter.clean();
				l = groupdao.querygroup(accountid,grouptype);
				if (l != null && l.size() > 0) {
					adapter.add(l);
				}
			}else{
				AlertUtil.showText(FriendgroupActivity.this, "暂无联系人!");
			}
			
			// Switching is unlocked whether or not the fetch succeeded.
			setcheckable(true);
			
			loadingBar.setVisibility(View.GONE);
		}
	}	

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An unknown checked id keeps the previous type, but the list is still cleared and
		// reloaded.
		switch (checkedId) {
		case R.id.btnclass:
			grouptype = GROUPTYPE_CLASS;
			break;

		case R.id.btnfriend:
			grouptype = GROUPTYPE_FRIENG;
			break;

		default:
			break;
		}
		adapter.clean();
		List<Group> l = groupdao.querygroup(accountid, grouptype);
		if (l != null && l.size() > 0) {
			adapter.add(l);
		} 
		
	}

	/**
	 * The group and each of its buttons is toggled, so neither button can be tapped while it is
	 * locked.
	 */
	private void setcheckable(boolean able){
		radiogrouptype.setClickable(able);
		btnclass.setClickable(able);
		btnfriend.setClickable(able);
	}
	
}
