/*
 * Lets the user pick contacts at one of three levels (schools, the classes of each school, or the
 * members of one school's classes) and hands the chosen ids back to the caller. Schools are loaded
 * first by getSchoolTask, then classes by getGroupTask and members by getUserTask on demand; each
 * reads the local database before asking the server and stores server results back. Loaded classes
 * are cached in mgroupmap by school id and members in musermap by class id, and every task ends by
 * redrawing all adapters. All adapters share the selected_id set, and confirming turns it into a
 * result with a summary, a count and a comma-separated id list.
 */
package com.ralsarex.mobile72.gs.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.data.provider.UserContentProvider;
import com.ralsarex.mobile72.gs.db.ManagerDb;
import com.ralsarex.mobile72.gs.util.CleanUtil;
import com.ralsarex.mobile72.gs.util.ModelAdapter;
import com.telnenix.android.school.exception.SchoolException;
import com.telnenix.android.school.model.Group;
import com.telnenix.android.school.model.School;
import com.telnenix.android.school.request.GetContactRequest;
import com.telnenix.android.school.request.GetContactRequest.Type;
import com.telnenix.android.school.request.GetContactSchoolsRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *主要用于发布的联系人管理，能够获取多层次的联系人列表，但只返回获得的一层结果
 */
public class ManageContactsActivity extends BasetaskActivity implements OnClickListener {

	/**
	 * Contact type values, passed as the "contacttype" extra; they decide which adapter onCreate
	 * installs and which loaded list the confirm button searches for a name.
	 */
	public final static int CONTACTTYPE_MEMBER = 0;
	public final static int CONTACTTYPE_GROUP = 1;
	public final static int CONTACTTYPE_SCHOOL = 2;
	/**
	 * Popup width in pixels; also used to centre the popup under the title, e.g. a 400 px title
	 * gives an x offset of (400 - 200) / 2 = 100.
	 */
	private static final int POPUP_WINDOW_WIDTH = 200;
	private LayoutInflater mInflater;
	private PopupWindow mPopupWin;
	private popupSchoolAdapter mpopupSchoolAdapter;//学校列表适配器，用来学校切换
	private listSchoolAdapter mlistSchoolAdapter;//学校适配器
	private listGroupUserAdapter mlistGroupUserAdapter;//成员适配器
	private listSchoolGroupAdapter mlistSchoolGroupAdapter;//班级适配器
	/**
	 * Id of the logged-in user, set in onCreate; every database read, write and delete is keyed by
	 * it as a string.
	 */
	private long accountid = 0;
	private TextView title;
	/**
	 * Defaults to school mode; onCreate replaces it with the intent extra.
	 */
	private int contacttype = CONTACTTYPE_SCHOOL;
	private getSchoolTask mgetSchoolTask;//获取学校任务
	private getGroupTask mgetGroupTask;//获取班级任务
	private getUserTask mgetUserTask;//获取成员列表任务

	private ManagerDb managerDb;

	/**
	 * Replaced as a whole by each getSchoolTask result; every adapter reads it, so it is empty
	 * until the first load finishes.
	 */
	private List<School> mschools = new ArrayList<School>();
	/**
	 * A school with no entry yet shows zero classes, which is what the click handlers test to
	 * decide whether to load.
	 */
	private Map<Long, List<Group>> mgroupmap = new HashMap<Long, List<Group>>();//用来班级数据的临时缓存
	/**
	 * Filled per class by getUserTask and emptied on a refresh.
	 */
	private Map<Long, List<User>> musermap = new HashMap<Long, List<User>>();//用来成员数据的临时缓存

	/**
	 * In member mode, the school whose classes listGroupUserAdapter shows; reset to the first
	 * school after each school load and changed from the popup.
	 */
	private School currentschool = new School();//记录当前显示的学校
	/**
	 * Set to the first school alongside currentschool after each school load.
	 */
	private School firstschool = new School();//第一个学校
	private ExpandableListView mListView;
	private Button titlebtn_cancel;
	private Button titlebtn_ok;
	/**
	 * 记录选择联系人ID
	 */
	private Set<Long> selected_id = new HashSet<Long>();
	/**
	 * 记录全选ID
	 */
	private Set<Long> selected_groupid = new HashSet<Long>();
	/**
	 * The name of a selected item, found when the selection is confirmed.
	 */
	private String selected_name = "";
	private Button titlebtn_refresh;
	private ExpandableListView mExpandableListView;

	/**
	 * 
	 * @param context
	 * @param type
	 * 联系人类型：0为会员，1为班级，2为学校
	 * @return
	 */
	public static Intent getIntent(Context context, int type) {
		// The type is read back in onCreate, which falls back to school mode if the extra is
		// absent.
		Intent intent = new Intent(context, ManageContactsActivity.class);
		intent.putExtra("contacttype", type);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.managercontacts);
		title = (TextView) findViewById(R.id.title_text);
		titlebtn_cancel = (Button) findViewById(R.id.titlebtn_cancel);
		titlebtn_ok = (Button) findViewById(R.id.titlebtn_ok);
		titlebtn_ok.setOnClickListener(this);
		titlebtn_cancel.setOnClickListener(this);
		mListView = (ExpandableListView) findViewById(R.id.list);

		// Used to build the group header rows of every adapter.
		mInflater = LayoutInflater.from(getApplicationContext());
		managerDb = ChmobileApplication.mManagerDb;

		// 获取获取联系人类型，0为会员，1为班级，2为学校
		contacttype = getIntent().getIntExtra("contacttype", CONTACTTYPE_SCHOOL);

		// The account id comes from the logged-in user held by the application.
		accountid = ChmobileApplication.mXxtUser.getId();
		mProgressDialog.setMessage("正在加载数据，请稍候。");
		//启动获取学校列表任务，校园通下面列表最顶层的是学校
		mgetSchoolTask = new getSchoolTask(false);
		// The school load starts before any adapter is attached, but onPostExecute runs on the
		// main thread only after onCreate returns, so the adapter picked below already exists when
		// it calls notifyDataSetChanged.
		mgetSchoolTask.execute();
		switch (contacttype) {
		case CONTACTTYPE_MEMBER:
			// Only member mode gets the school-switching popup on the title.
			setupTitle();
			mlistGroupUserAdapter = new listGroupUserAdapter();
			mListView.setAdapter(mlistGroupUserAdapter);
			
			// A class with no members loaded starts a member load and consumes the click so the
			// empty class does not expand. Once the load fills musermap the count is above zero,
			// the handler returns false and the next tap expands it.
			mListView.setOnGroupClickListener(new OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
					Group group = (Group)mlistGroupUserAdapter.getGroup(arg2);
					boolean handled = false;
					//如果当前班级没有用户，则去调用getUserTask去获取
					if(mlistGroupUserAdapter.getChildrenCount(arg2) == 0){
						//如果asynctask没有结束，即使调用了也不会再执行
						if(CleanUtil.isAsynctaskFinished(mgetUserTask)){
							mgetUserTask = new getUserTask(group.getId());
							mgetUserTask.execute();
						}
						handled = true;
					}
					return handled;//返回true时表示已处理，不再展开
				}
			});
			break;
		case CONTACTTYPE_GROUP:
			mlistSchoolGroupAdapter = new listSchoolGroupAdapter();
			mListView.setAdapter(mlistSchoolGroupAdapter);
			mListView.setOnGroupClickListener(new OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
					School school = (School)mlistSchoolGroupAdapter.getGroup(arg2);
					//假如还没加载过，则调用班级加载任务
					if(mlistSchoolGroupAdapter.getChildrenCount(arg2) == 0){
						// Skips starting a second class load while one is still running.
						if(CleanUtil.isAsynctaskFinished(mgetGroupTask)){
							mgetGroupTask = new getGroupTask(school.getId());
							mgetGroupTask.execute();
						}
					}	
					// Always lets the school expand; its classes appear when the load finishes and
					// redraws the list.
					return false;//返回false时由列表自行展开
				}
			});
			break;
		case CONTACTTYPE_SCHOOL:
			mlistSchoolAdapter = new listSchoolAdapter();
			mListView.setAdapter(mlistSchoolAdapter);
			//假如从最顶层，则一上来便直接展开
			mListView.expandGroup(0);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Cancel, or OK with nothing selected, finishes without calling setResult, so the caller
		// gets Android's default canceled result.
		switch (v.getId()) {
		case R.id.titlebtn_cancel:
			finish();
			break;
		case R.id.titlebtn_ok:
			// Gets "id," appended per selected id in HashSet order; e.g. ids 5 and 9 give "5,9,"
			// and the trailing comma is cut below.
			String ids = "";
			int num = selected_id.size();
			String end = "";
			if (num > 0) {
				// The summary names the last selected item found in the lists held.
				switch (contacttype) {
				case CONTACTTYPE_MEMBER:
					end = "联系人";
					// Only lists already loaded are searched, so a selected id whose item is not
					// held adds no name.
					for (List<User> users : musermap.values()) {
						for (User user : users) {
							if (selected_id.contains(user.id)) {
								selected_name = user.name;
							}
						}
					}
					break;
				case CONTACTTYPE_GROUP:
					end = "班级";
					for (List<Group> groups : mgroupmap.values()) {
						for (Group group : groups) {
							if (selected_id.contains(group.getId())) {
								selected_name = group.getName();
							}
						}
					}
					break;
				case CONTACTTYPE_SCHOOL:
					end = "学校";
					for (School school : mschools) {
						if (selected_id.contains(school.getId())) {
							selected_name = school.getName();
						}
					}
					break;
				}
				// Every selected id is written, including ones whose name was not found above.
				for (Long id : selected_id) {
					ids += String.valueOf(id) + ",";
				}
				Intent in = new Intent();
				// With two items picked in member mode, the summary reads one of their names plus
				// "等2个联系人".
				in.putExtra("contacts", selected_name + (num == 1 ? "" : "等" + String.valueOf(num) + "个" + end));
				// num is the size of selected_id, so it also counts ids gathered by select-all
				// headers.
				in.putExtra("num", num);
				// num is above zero here, so ids holds at least "x," and cutting one character is
				// in range; e.g. "5,9," becomes "5,9".
				in.putExtra("ids", ids.substring(0, ids.length() - 1));
				setResult(RESULT_OK, in);
			}
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows the arrow marker and makes the title toggle the school popup. The listener reads
	 * mPopupWin only when tapped, so creating the popup afterwards is in time.
	 */
	protected void setupTitle() {
		if (contacttype == CONTACTTYPE_MEMBER) {
			findViewById(R.id.title_up_or_down).setVisibility(View.VISIBLE);
			title.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isShow = mPopupWin.isShowing();
					if (isShow) {
						mPopupWin.dismiss();
					} else {
						int width = title.getWidth();
						// Centres the 200 px popup under the title by shifting it half the width
						// difference.
						mPopupWin.showAsDropDown(title, (width - POPUP_WINDOW_WIDTH) / 2, 0);
					}
				}
			});
			setupPopWindow();
		}
	}

	/**
	 * Builds the school popup once; it lists mschools through popupSchoolAdapter and is focusable
	 * and outside-touchable, with a background drawable set.
	 */
	private void setupPopWindow() {
		mPopupWin = new PopupWindow(this);
		mPopupWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_window_bg));
		mPopupWin.setWidth(POPUP_WINDOW_WIDTH);
		mPopupWin.setHeight(LayoutParams.WRAP_CONTENT);
		mPopupWin.setOutsideTouchable(true);
		mPopupWin.setTouchable(true);
		mPopupWin.setFocusable(true);
		View contentView = getLayoutInflater().inflate(R.layout.popup_listview, null);
		mPopupWin.setContentView(contentView);

		ListView listView = (ListView) contentView.findViewById(R.id.class_listview);
		mpopupSchoolAdapter = new popupSchoolAdapter();
		listView.setAdapter(mpopupSchoolAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition returns popupSchoolAdapter.getItem, i.e. the School at that
				// position in mschools.
				School item = (School) parent.getItemAtPosition(position);
				// Picking a different school switches currentschool, retitles, cancels any pending
				// class load and starts one for the new school, which reads the database before
				// the server. Picking the same school only closes the popup.
				if (item.getId() != currentschool.getId()) {
					currentschool = item;
					title.setText(currentschool.getName());
					CleanUtil.cancelTask(mgetGroupTask);
					mgetGroupTask = new getGroupTask(currentschool.getId());
					mgetGroupTask.execute();
				}
				mPopupWin.dismiss();
			}

		});
	}

	/**
	 * Redraws every adapter that exists; it runs after every load and every selection toggle,
	 * since check icons and header state are computed from selected_id and selected_groupid at
	 * draw time.
	 */
	private void notifyDataSetChanged() {
		if (mpopupSchoolAdapter != null) {
			mpopupSchoolAdapter.notifyDataSetChanged();
		}
		if (mlistSchoolAdapter != null) {
			mlistSchoolAdapter.notifyDataSetChanged();
		}
		if (mlistSchoolGroupAdapter != null) {
			mlistSchoolGroupAdapter.notifyDataSetChanged();
		}
		if (mlistGroupUserAdapter != null) {
			mlistGroupUserAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The refresh item uses id Menu.FIRST, which onOptionsItemSelected matches.
		menu.add(Menu.NONE, Menu.FIRST, 0, "刷新");
		return true;
	}

	/**
	 * Cancels all three loads and closes the progress dialog, since a cancelled AsyncTask gets
	 * onCancelled instead of onPostExecute, where the dialog would otherwise be dismissed.
	 */
	private void cancletask() {
		CleanUtil.cancelTask(mgetSchoolTask);
		CleanUtil.cancelTask(mgetGroupTask);
		CleanUtil.cancelTask(mgetUserTask);
		mProgressDialog.dismiss();
	}

	@Override
	protected void onStop() {

		// Loads are stopped while the screen is hidden, so their results are never applied to a
		// stopped activity.
		cancletask();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A school list still loading was cancelled by onStop, so it is loaded again.
		if (mgetSchoolTask.isCancelled()) {
			mgetSchoolTask = new getSchoolTask(false);
			mgetSchoolTask.execute();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		// Refresh stops running loads and reloads schools with refresh true, which bypasses the
		// database and clears cached classes and members when it finishes.
		if (item.getItemId() == Menu.FIRST) {
			cancletask();
			mgetSchoolTask = new getSchoolTask(true);
			mgetSchoolTask.execute();
		} else {
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	/**
	 * 学校下拉框
	 */
	private class popupSchoolAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Mirrors mschools, so the popup lists the same schools as the other views.
			return mschools.size();
		}

		@Override
		public Object getItem(int position) {
			return mschools.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) getLayoutInflater().inflate(R.layout.popup_listview_item, null);
			tv.setBackgroundResource(R.drawable.tab_bar_bg);
			tv.setText(mschools.get(position).getName());
			return tv;
		}
	}

	/**
	 * 学校列表适配器
	 */
	private class listSchoolAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// The group position is ignored because this adapter has a single group; children
			// index straight into mschools.
			return mschools.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mschools.size();
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			final ChinldHolder childHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.childlayout, null);
				childHolder = new ChinldHolder();
				childHolder.selectchild = (ImageView) convertView.findViewById(R.id.selectchild);
				childHolder.name = (TextView) convertView.findViewById(R.id.name);
				childHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChinldHolder) convertView.getTag();
			}
			final School school = (School) getChild(groupPosition, childPosition);
			// Icon and listener are set on every call because a recycled row may have shown
			// another school; the listener captures the school of this position.
			if (selected_id.contains(school.getId())) {
				childHolder.selectchild.setBackgroundResource(R.drawable.contact_yes);
			} else {
				childHolder.selectchild.setBackgroundResource(R.drawable.contact_no);
			}
			childHolder.selectchild.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggling one school and then redrawing also updates the select-all header,
					// which compares selection size with the school count.
					if (selected_id.contains(school.getId())) {
						selected_id.remove(school.getId());
					} else {
						selected_id.add(school.getId());
					}
					notifyDataSetChanged();
				}
			});
			childHolder.name.setText(school.getName());

			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			// A single group row acts as the "全选" select-all header for every school.
			return 1;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			View view = mInflater.inflate(R.layout.grouplayout, null);

			ImageView selectallgroup = (ImageView) view.findViewById(R.id.selectallgroup);
			selectallgroup.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any selection at all makes the tap clear everything; only an empty selection
					// selects every school. E.g. with 2 of 3 selected, one tap gives 0 selected.
					if (selected_id.size() > 0) {
						selected_id.clear();
					} else {
						for (School school : mschools) {
							selected_id.add(school.getId());
						}
					}
					notifyDataSetChanged();
				}
			});
			// The header is ticked when the selection size equals the school count, e.g. 3 of 3;
			// with no schools and nothing selected, 0 equals 0 and it also shows ticked.
			if (selected_id.size() == mschools.size()) {
				selectallgroup.setBackgroundResource(R.drawable.contact_yes);
			} else {
				selectallgroup.setBackgroundResource(R.drawable.contact_no);
			}
			TextView groupName = (TextView) view.findViewById(R.id.groupName);
			groupName.setText("全选");
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * 成员联系人列表
	 */
	private class listGroupUserAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Classes come from currentschool's entry in mgroupmap and members from musermap by
			// class id; null is returned when either is not loaded.
			Group group = (Group) getGroup(groupPosition);
			if (group != null) {
				List<User> users = musermap.get(group.getId());
				if (users != null) {
					return users.get(childPosition);
				}
			}
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			User user = (User) getChild(groupPosition, childPosition);
			return user != null ? user.id : 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			Group group = (Group) getGroup(groupPosition);
			if (group != null) {
				List<User> users = musermap.get(group.getId());
				if (users != null) {

					return users.size();
				}
			}

			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			final ChinldHolder childHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.childlayout, null);
				childHolder = new ChinldHolder();
				childHolder.selectchild = (ImageView) convertView.findViewById(R.id.selectchild);
				childHolder.name = (TextView) convertView.findViewById(R.id.name);
				childHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChinldHolder) convertView.getTag();
			}
			final User user = (User) getChild(groupPosition, childPosition);
			if (selected_id.contains(user.id)) {
				childHolder.selectchild.setBackgroundResource(R.drawable.contact_yes);
			} else {
				childHolder.selectchild.setBackgroundResource(R.drawable.contact_no);
			}
			childHolder.selectchild.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Members with iscommon 1 are drawn grey (128, 128, 105) and ignore taps; all
					// other members toggle their id in selected_id.
					if (user.iscommon != 1) {
						if (selected_id.contains(user.id)) {
							selected_id.remove(user.id);
						} else {
							selected_id.add(user.id);
						}
						notifyDataSetChanged();
					}
				}
			});
			childHolder.name.setText(user.name);
			if (user.iscommon == 1) {
				childHolder.name.setTextColor(Color.rgb(128, 128, 105));
			} else {
				childHolder.name.setTextColor(Color.rgb(0, 0, 0));
			}
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Null when the current school has no classes loaded; an index outside the list throws
			// and also ends in null.
			try {
				if (mgroupmap.get(currentschool.getId()) != null) {
					return mgroupmap.get(currentschool.getId()).get(groupPosition);
				}
			} catch (Exception e) {

			}
			return null;
		}

		@Override
		public int getGroupCount() {
			// Counts the current school's classes, so switching school changes the header rows
			// once that school's classes load.
			return mgroupmap.get(currentschool.getId()) != null ? mgroupmap.get(currentschool.getId()).size() : 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			Group group = (Group) getGroup(groupPosition);
			return group != null ? group.getId() : 0;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.grouplayout, null);

			ImageView selectallgroup = (ImageView) view.findViewById(R.id.selectallgroup);
			final Group group = (Group) getGroup(groupPosition);
			// Acts only when this class's members are loaded. Selecting marks the class in
			// selected_groupid and adds members with iscommon 0, e.g. A(0) and B(1) add only A;
			// deselecting unmarks it and removes every member's id.
			selectallgroup.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					List<User> users = musermap.get(((Group) getGroup(groupPosition)).getId());
					if (users != null) {
						if (users == null) {
							users = new ArrayList<User>();
						}
						if (selected_groupid.contains(group.getId())) {
							selected_groupid.remove(group.getId());
							for (User u : users) {
								selected_id.remove(u.id);
							}
						} else {
							selected_groupid.add(group.getId());
							for (User u : users) {
								if (u.iscommon == 0) {
									selected_id.add(u.id);
								}
							}
						}
						notifyDataSetChanged();
					}

				}

			});
			// The header tick follows selected_groupid, not member ids, so unticking members one
			// by one leaves the header ticked.
			if (selected_groupid.contains(group.getId())) {
				selectallgroup.setBackgroundResource(R.drawable.contact_yes);
			} else {
				selectallgroup.setBackgroundResource(R.drawable.contact_no);
			}
			TextView groupName = (TextView) view.findViewById(R.id.groupName);
			groupName.setText(group.getName());
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
	
	/**
	 * 班级列表适配器
	 */
	private class listSchoolGroupAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Schools are the groups here and their classes, from mgroupmap by school id, are the
			// children; null when not yet loaded.
			School school = mschools.get(groupPosition);
			
			return mgroupmap.get(school.getId()) != null ? mgroupmap.get(school.getId()).get(childPosition) : null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// The list is found through getGroupId, which is the school's id, the same key
			// getGroupTask stores under.
			List<Group> list = mgroupmap.get(getGroupId(groupPosition));
			return list != null ?  list.get(childPosition).getId() : 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			School school = mschools.get(groupPosition);
			// Returns 0 for a school whose classes are not loaded; the class-mode click handler
			// tests this before starting a load.
			return mgroupmap.get(school.getId()) != null ? mgroupmap.get(school.getId()).size() : 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			final ChinldHolder childHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.childlayout, null);
				childHolder = new ChinldHolder();
				childHolder.selectchild = (ImageView) convertView.findViewById(R.id.selectchild);
				childHolder.name = (TextView) convertView.findViewById(R.id.name);
				childHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChinldHolder) convertView.getTag();
			}
			final Group group = (Group) getChild(groupPosition, childPosition);
			// Class ids go into the same selected_id set the confirm button reads.
			if(selected_id.contains(group.getId())){
				childHolder.selectchild.setBackgroundResource(R.drawable.contact_yes);	
			}else{
				childHolder.selectchild.setBackgroundResource(R.drawable.contact_no);	
			}
			childHolder.selectchild.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
					// The listener captures this position's class, so a recycled row toggles the
					// right id.
					if(selected_id.contains(group.getId())){
						selected_id.remove(group.getId());
					}else{
						selected_id.add(group.getId());
					}
					notifyDataSetChanged();
	            }
	        });
			childHolder.name.setText(group.getName());
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mschools.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mschools.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			School school  = (School)getGroup(groupPosition);
			return school.getId();

		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.grouplayout, null);
			
			ImageView selectallgroup = (ImageView) view.findViewById(R.id.selectallgroup);
			
			final School school = (School)getGroup(groupPosition);
			selectallgroup.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Acts only when the school's classes are loaded; select adds every class id,
					// unlike member mode there is no filter, and deselect removes them all.
					List<Group> groups = mgroupmap.get(school.getId()) ;
					if (groups != null) {
						if (selected_groupid.contains(school.getId())) {
							selected_groupid.remove(school.getId());
							for(Group g: groups){
								selected_id.remove(g.getId());
							}
						} else {
							selected_groupid.add(school.getId());
							for(Group g: groups){
								selected_id.add(g.getId());
							}
						}
						notifyDataSetChanged();
					}
					
				}
				
			});
			// Tick state comes from selected_groupid keyed by school id, not from the individual
			// class ids.
			if (selected_groupid.contains(school.getId())) {
				selectallgroup.setBackgroundResource(R.drawable.contact_yes);
			} else {
				selectallgroup.setBackgroundResource(R.drawable.contact_no);
			}
			TextView groupName = (TextView) view.findViewById(R.id.groupName);
			groupName.setText(school.getName());
			return view;
			
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}


	/**
	 * Row views stored as the row's tag so a recycled row skips the findViewById lookups.
	 */
	class ChinldHolder {
		ImageView selectchild;
		TextView name;
		ImageView avatar;
	}


	/**
	 * 获取班级列表
	 */
	private class getGroupTask extends AsyncTask<Void, Void, List<Group>> {
		/**
		 * True only when the classes came from the server, so onPostExecute stores them locally.
		 */
		private boolean refresh = false;
		private long schoolid = 0;
		public getGroupTask(long schoolid){
			this.schoolid=schoolid;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before the background work, so the dialog shows during the
			// load.
			mProgressDialog.show();
		}

		@Override
		protected List<Group> doInBackground(Void... arg0) {
			List<Group> groups = null;
			try {
				// Local classes for this account and school first; null or empty falls through to
				// a server request for the school's classes of Type.HOME.
				groups = managerDb.getContactGroups(String.valueOf(accountid), String.valueOf(schoolid));
				if (groups == null || groups.size() == 0) {
					groups = getXxtApi().getContacts(
							new GetContactRequest(Type.HOME, GetContactRequest.GroupType.SCHOOL_GROUPS, 0, schoolid));
					refresh = true;
				}
			} catch (SchoolException e) {
				// On a SchoolException the error goes to doError and whatever was read so far is
				// returned, which may be null.
				doError(e);
			}
			return groups;
		}

		@Override
		protected void onPostExecute(List<Group> result) {
			super.onPostExecute(result);
			// A null result leaves mgroupmap as it was, but the list is still redrawn and the
			// dialog closed.
			if (result != null) {
				// insert into db
				if (refresh) {
					// Server results are stored under the account and school ids with the HOME
					// type value.
					managerDb.insertGroup(String.valueOf(accountid), String.valueOf(schoolid), Type.HOME.intValue(), result);
				}
				mgroupmap.put(schoolid, result);
			}
			notifyDataSetChanged();
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 获取学校列表
	 */
	private class getSchoolTask extends AsyncTask<Void, Void, List<School>> {
		/**
		 * Set from the constructor; true makes the load skip cached schools and replace stored
		 * data.
		 */
		private boolean refresh = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		public getSchoolTask(boolean refresh) {
			this.refresh = refresh;
		}

		@Override
		protected List<School> doInBackground(Void... params) {
			List<School> schools = null;
			try {
				schools = managerDb.getContactSchools(String.valueOf(accountid));
				// E.g. refresh false and two schools stored: those two are used and no request is
				// sent. Refresh true, or none stored, asks the server.
				if (refresh || schools == null || schools.size() == 0) {
					schools = null;
					schools = getXxtApi().getContactSchools(new GetContactSchoolsRequest());
					// Set after a server fetch even when the caller passed false, so onPostExecute
					// replaces the stored schools.
					refresh = true;
				}
			} catch (SchoolException e) {
				doError(e);
			}
			return schools;
		}

		@Override
		protected void onPostExecute(List<School> result) {
			// A refresh removes this account's classes, schools and users (users through the
			// content provider, and the ones held in memory) before storing the new schools, so
			// lower levels are fetched again from the server when they are next opened.
			super.onPostExecute(result);
			if (result != null) {
				if (refresh) {
					mgroupmap.clear();
					musermap.clear();
					managerDb.deleteGroup(String.valueOf(accountid));
					managerDb.deleteSchool(String.valueOf(accountid));
					getContentResolver().delete(
							Uri.withAppendedPath(UserContentProvider.ACCOUNTID_FIELD_CONTENT_URI, String.valueOf(accountid)), null,
							null);
					managerDb.insertSchool(String.valueOf(accountid), result);
				}
				// Adapters read mschools directly, so the redraw below shows the new list.
				mschools = result;
				try {
					// Both reset to the first school; an empty list makes get(0) throw and the
					// catch skips the class load.
					currentschool = mschools.get(0);
					firstschool = mschools.get(0);
					// In member mode the first school's classes are loaded right away so the list
					// has rows to show.
					if(contacttype==CONTACTTYPE_MEMBER){
						title.setText(currentschool.getName());
						//to get groups of first school
						mgetGroupTask = new getGroupTask(currentschool.getId());
						mgetGroupTask.execute();	
					}
				} catch (Exception e) {

				}
			}
			notifyDataSetChanged();
			mProgressDialog.dismiss();
		}
	}

	private class getUserTask extends AsyncTask<Void, Void, List<User>> {
		/**
		 * True only after a server request, so onPostExecute stores the members locally.
		 */
		private boolean refresh = false;
		private long groupid = 0;
		public getUserTask(long groupid) {
			this.groupid = groupid;
		}
		@Override
		protected List<User> doInBackground(Void... params) {
			List<User> users = null;
			try {
				// Local members for this account and class first; null or empty falls through to
				// the server.
				users = managerDb.getContactUsers(String.valueOf(accountid), String.valueOf(groupid));
				if (users == null || users.size() == 0) {
					// The server returns classes; only the first one is used, converted through
					// ModelAdapter.group with the HOME type, and its groupMembers become the
					// result.
					List<Group> groups = getXxtApi().getContacts(
							new GetContactRequest(Type.HOME, GetContactRequest.GroupType.SPECIFIED_GROUP, groupid,
									0));

					// With no class returned, users stays as read from the database.
					if(groups!=null&&groups.size()>0){
						com.ralsarex.mobile72.gs.data.model.Group group = ModelAdapter.group(groups.get(0),Type.HOME.intValue());
						users = group.groupMembers;
					}
					// Set even when the server gave no members, so a non-null result is still
					// written to the database.
					refresh = true;
				}
			} catch (SchoolException e) {
				doError(e);
			}
			return users;
		}

		@Override
		protected void onPostExecute(List<User> result) {
			super.onPostExecute(result);
			if (result != null) {
				// insert into db
				if (refresh) {
					managerDb.insertUsers(accountid, groupid, result);
				}
				// Storing under the class id makes getChildrenCount nonzero, so the next tap on
				// that class expands it.
				musermap.put(groupid, result);
			}
			notifyDataSetChanged();
			mProgressDialog.dismiss();
		}
	}
}
