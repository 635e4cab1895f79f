/*
 * Shows the users of one group, read from a content provider, either as a picker that returns the
 * chosen remote ids to the caller or as a list where tapping a row starts a point-to-point dial.
 * onCreate reads the intent extras, chooses the mode, adds a select-all header with a count in
 * picker mode, and queries the cursor, starting a refresh task when the cursor is null or empty.
 * Row taps and select-all edit the shared `selected` set, and the adapter redraws each row from
 * that set. The OK button joins the ids into one comma string and returns them with RESULT_OK. The
 * quick-action menus must be built by initquickactionbar before showquickactionbar runs, and
 * showquickactionbar reads the row position from the view's tag.
 */
package com.ralsarex.mobile72.gs.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.ralsarex.mobile72.gs.util.Chmobileutil;
import com.ralsarex.mobile72.gs.util.CleanUtil;
import com.ralsarex.mobile72.gs.util.IntentUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactUserActivity extends BasetaskActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
  /**
   * Mode values read from the "contactaction" extra; they decide the buttons, the header, the row
   * click behaviour and how rows are drawn.
   */
  public static final int CONTACTACTION_SELECT = 0;// 消息通讯录选择
  public static final int CONTACTACTION_P2P = 1;// 通讯录通话消息
  /**
   * Action ids given to each ActionItem and matched again in actionBarClickListener.
   */
  public static final int QUICKACTION_SMS = 1;
  public static final int QUICKACTION_CALL = 2;
  public static final int QUICKACTION_P2PCALL = 3;
  /**
   * Only this initial value is assigned in this class; RefreshTask uses it both to delete rows and
   * to stamp the inserted users.
   */
  private long accountid = 0;
  /**
   * groupid picks the rows to query, while group_Id is only sent back as "group_id" when
   * select-all is still on at OK.
   */
  private long  groupid;
  private long  group_Id;
  private int contactaction = CONTACTACTION_SELECT;
  private ListView list;
  private LinearLayout loadingBar;
  private LayoutInflater mInflater;
  private Cursor usercursor;
  private TextView title;
  private Button titlebtn_cancel;
  private Button titlebtn_ok;
  private Button titlebtn_refresh;
  private User u;
  private QuickAction mQuickAction;
  private QuickAction mQuickActionP2p;
  private TextView selectednum;
  ImageView selectallgroup;
  /**
   * Filled in by bindView with the name of the last selected row that was drawn, so the returned
   * label names whichever selected row was bound most recently.
   */
  private String names = "";
  private boolean selecteall = false;
  /**
   * Holds the remote_id of each chosen user; the click handler, seleteall and the adapter all read
   * or change it.
   */
  private Set<Long> selected;
  private UserAdapter adapter;
  private UserDaoImpl   userdao;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.contactlist);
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
    groupid = getIntent().getLongExtra("groupid", 0);
    group_Id = getIntent().getLongExtra("group_Id", 0);
    contactaction = getIntent().getIntExtra("contactaction", CONTACTACTION_SELECT);
    title.setText(getIntent().getStringExtra("groupname"));
    // The OK button exists only in picker mode; the refresh button is hidden in both modes.
    if (contactaction == CONTACTACTION_SELECT) {
      titlebtn_ok.setVisibility(View.VISIBLE);
      titlebtn_refresh.setVisibility(View.GONE);
    }
    else {
      titlebtn_ok.setVisibility(View.GONE);
      titlebtn_refresh.setVisibility(View.GONE);
    }
    selected = new HashSet<Long>();
    if (contactaction == CONTACTACTION_SELECT) {
      // The header takes list position 0 in picker mode, which is why onItemClick shifts positions
      // by one.
      View header = mInflater.inflate(R.layout.grouplayout, null);
      selectallgroup = (ImageView) header.findViewById(R.id.selectallgroup);
      selectallgroup.setOnClickListener(this);
      selectednum = (TextView) header.findViewById(R.id.groupName);
      list.addHeaderView(header);
      settitle();
    }
    // The group id is appended as the last path segment, e.g. groupid 12 queries the provider URI
    // followed by "/12".
    usercursor = getContentResolver().query(Uri.withAppendedPath(UserContentProvider.GROUPID_FIELD_CONTENT_URI, String.valueOf(groupid)),
        UserTable.TABLE_COLUMNS, null, null, null);
    // When nothing is found, no adapter is set and a refresh is started instead.
    if (usercursor != null && usercursor.getCount() > 0) {
      adapter = new UserAdapter(this, usercursor);
      list.setAdapter(adapter);
    }
    else {
      dorefresh();
    }
    // Ties the cursor's life to the activity's.
    startManagingCursor(usercursor);
    list.setOnItemClickListener(this);
  }
  private void settitle() {
    selectednum.setText("已选" + String.valueOf(selected.size()) + "人");
  }
  @Override
  public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
    if (this.contactaction == CONTACTACTION_SELECT) {
      // Tapping the header does nothing; any other position maps to cursor row position minus one,
      // e.g. list position 3 reads cursor row 2.
      if (position == 0)
        return;
      position -= 1;
    }
    // Any single tap clears the select-all flag, so OK will no longer send the group id.
    selecteall = false;
    usercursor.moveToPosition(position);
    User user = UserTable.parseCursor(usercursor);
    switch (contactaction) {
      case CONTACTACTION_SELECT:
        if (selected.contains(user.remote_id)) {
          selected.remove(user.remote_id);
        }
        else {
          // Users whose own type is not 1 may pick at most one contact, and a second pick shows a
          // message instead. Type 1 may pick many, but only rows whose iscommon is 0.
          if (ChmobileApplication.fetchMyselfType() != 1) {
            if (selected.size() >= 1) {
              AlertUtil.showText(ContactUserActivity.this,"每次只能给一个老师发消息。");
            }
            else {
              selected.add(user.remote_id);
            }
          }
          else {
            if (user.iscommon == 0) {
              selected.add(user.remote_id);
            }
            else {
              AlertUtil.showText(ContactUserActivity.this,"该联系人无法发送。");
            }
          }
        }
        settitle();
        adapter.notifyDataSetChanged();
        break;
      case CONTACTACTION_P2P:// 点击电话通话
        // Stores the dial task in the inherited task field, the same field dorefresh checks.
        task = PtpDialTask.doPtpDial(this, user.tel, user.remote_id);
        break;
      default:
        break;
    }
  }
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.titlebtn_cancel:
          finish();
        break;
      case R.id.titlebtn_ok:
        // Ids are joined with a trailing comma that is cut off afterwards, e.g. {5, 9} gives
        // "5,9," and then "5,9"; the order follows the HashSet, not the list.
        String ids = "";
        int num = selected.size();
        // With nothing selected the activity closes without setResult, so the caller gets the
        // default result.
        if (num > 0) {
          for (Long id : selected) {
            ids += String.valueOf(id) + ",";
          }
          Intent in = new Intent();
          in.putExtra("contacts", names + "等" + String.valueOf(num) + "人");
          in.putExtra("num", num);
          in.putExtra("ids", ids.substring(0, ids.length() - 1));
          if (selecteall) {
            in.putExtra("group_id", String.valueOf(group_Id));
          }
          setResult(RESULT_OK, in);
        }
        finish();
        break;
      case R.id.titlebtn_refresh:
        dorefresh();
        break;
      case R.id.selectallgroup:
        // Select-all only works for users whose own type is 1.
        if (ChmobileApplication.fetchMyselfType() == 1) {
          seleteall();
        }
        break;
      default:
        break;
    }
  }
  private void seleteall() {
    // A second tap clears the whole set, including contacts that were picked one at a time.
    selecteall = !selecteall;
    if (selecteall && usercursor != null && usercursor.getCount() > 0) {
      int idindex = usercursor.getColumnIndex("remote_id");
      int iscommon = usercursor.getColumnIndex("iscommon");
      if (usercursor.moveToFirst()) {
        do {
          // Rows with iscommon other than 0 are skipped, the same rule a single tap applies for
          // type 1 users.
          if (usercursor.getInt(iscommon) == 0) {
            selected.add(usercursor.getLong(idindex));
          }
        } while (usercursor.moveToNext());
      }
      selectallgroup.setImageResource(R.drawable.contact_yes);
    }
    else {
      selected.clear();
      selectallgroup.setImageResource(R.drawable.contact_no);
    }
    settitle();
    adapter.notifyDataSetChanged();
  }
  private void dorefresh() {
    // A new refresh starts only after the previous task has finished, so repeated taps do not
    // stack tasks.
    if (CleanUtil.isAsynctaskFinished(task)) {
      task = new RefreshTask().execute();
    }
  }
  private class RefreshTask extends AsyncTask<Void, Void, List<User>> {
    @Override
    protected List<User> doInBackground(Void... params) {
      return null;
    }
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      loadingBar.setVisibility(View.VISIBLE);
    }
    @Override
    protected void onPostExecute(List<User> result) {
      super.onPostExecute(result);
      loadingBar.setVisibility(View.GONE);
      // On a non-empty result, the account's rows are deleted first, then each user is inserted
      // with the current group and account ids.
      if (result != null && result.size() > 0) {
        userdao.execSql("delete from groups where accountId = ?", new String[] {String.valueOf(accountid)});
        for (User u : result) {
          u.groupId = groupid;
          u.accountId = accountid;
          userdao.insert(u);
        }
      }
      else {
        AlertUtil.showText(ContactUserActivity.this, "暂无联系人!");
      }
    }
  }
  private class UserAdapter extends CursorAdapter {
    public UserAdapter(Context context, Cursor c) {
      super(context, c);
    }
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
      // The holder was attached to the view in newView.
      ChinldHolder     childHolder = (ChinldHolder) view.getTag();
      User user = UserTable.parseCursor(cursor);
      TextView name = (TextView) view.findViewById(R.id.name);
      name.setText(User.getName(user));
      // Rows with iscommon 1 are drawn grey and all others black, which matches the rows that
      // cannot be selected.
      if (user.iscommon == 1) {
        name.setTextColor(Color.rgb(128, 128, 105));
      }
      else {
        name.setTextColor(Color.rgb(0, 0, 0));
      }
      switch (contactaction) {
        case CONTACTACTION_SELECT:
          // In picker mode the check image shows the state from `selected` and the avatar is
          // hidden; in P2P mode both are hidden.
          childHolder.selectchild.setVisibility(View.VISIBLE);
          childHolder.avatar.setVisibility(View.GONE);
          if (selected.contains(user.remote_id)) {
            childHolder.selectchild.setBackgroundResource(R.drawable.contact_yes);
            names = User.getName(user);
          }
          else {
            childHolder.selectchild.setBackgroundResource(R.drawable.contact_no);
          }
          break;
        case CONTACTACTION_P2P:
          childHolder.selectchild.setVisibility(View.GONE);
          childHolder.avatar.setVisibility(View.GONE);
          break;
        default:
          break;
      }
    }
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
      View convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.childlayout,null);
      ChinldHolder      childHolder = new ChinldHolder();
      childHolder.selectchild = (ImageView) convertView.findViewById(R.id.selectchild);
      childHolder.name = (TextView) convertView.findViewById(R.id.name);
      childHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
      convertView.setTag(childHolder);
      return convertView;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // super.getView creates or reuses the row through newView and bindView. The adapter position
      // is then stored on the avatar, and this is the cursor row that showquickactionbar reads.
      View view = super.getView(position, convertView, parent);
      ChinldHolder childHolder = (ChinldHolder) view.getTag();
      childHolder.avatar.setTag(position);
      return view;
    }
    class ChinldHolder {
      TextView  name;
      ImageView avatar;
      ImageView selectchild;
    }
  }
  private QuickAction.OnActionItemClickListener actionBarClickListener = new QuickAction.OnActionItemClickListener() {
    @Override
    public void onItemClick(QuickAction quickAction, int pos, int actionId) {
      ActionItem actionItem = quickAction.getActionItem(pos);
      switch (actionId) {
        case QUICKACTION_SMS:
          // u is the row that showquickactionbar parsed before it opened the menu.
          IntentUtil.startsmsIntent(ContactUserActivity.this, u.tel);
          break;
        case QUICKACTION_CALL:
          IntentUtil.startcallIntent(ContactUserActivity.this, u.tel);
          break;
        case QUICKACTION_P2PCALL:
          task = PtpDialTask.doPtpDial(ContactUserActivity.this, u.tel, u.remote_id);
          break;
        default:
          break;
      }
    }
  };
  /**
   * 初始化快速操作菜单
   */
  public void initquickactionbar() {
    // Builds two menus that share the SMS and call items and one listener; only the P2P menu adds
    // the dial item.
    mQuickAction = new QuickAction(this);
    mQuickActionP2p = new QuickAction(this);
    ActionItem smsItem = new ActionItem(QUICKACTION_SMS, "短信", this.getResources().getDrawable(R.drawable.smsbtn));
    ActionItem callItem = new ActionItem(QUICKACTION_CALL, "电话", this.getResources().getDrawable(R.drawable.callbtn));
    ActionItem p2pcallItem = new ActionItem(QUICKACTION_P2PCALL, "点击拨号", this.getResources().getDrawable(R.drawable.ptpcallbtn));
    mQuickAction.addActionItem(smsItem);
    mQuickAction.addActionItem(callItem);
    mQuickAction.setOnActionItemClickListener(actionBarClickListener);
    mQuickActionP2p.addActionItem(smsItem);
    mQuickActionP2p.addActionItem(callItem);
    mQuickActionP2p.addActionItem(p2pcallItem);
    mQuickActionP2p.setOnActionItemClickListener(actionBarClickListener);
  }
  /**
   * 显示快速操作栏
   * 
   * @param v
   */
  private void showquickactionbar(View v) {
    // The tag must be the Integer position that getView stored on the avatar.
    Integer i = (Integer) v.getTag();
    usercursor.moveToPosition(i);
    u = UserTable.parseCursor(usercursor);
    // Chmobileutil.showptpaction on the user's type decides whether the menu with the dial item or
    // the plain one is shown.
    if (Chmobileutil.showptpaction(u.type)) {
      mQuickActionP2p.show(v);
    }
    else {
      mQuickAction.show(v);
    }
  }
}
