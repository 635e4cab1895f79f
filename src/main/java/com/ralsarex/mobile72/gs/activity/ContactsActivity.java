/*
 * Shows the account's contacts as an expandable list of groups and their members, read from local
 * database tables. Depending on the intent action, the caller can pick several contacts, pick one
 * to chat with, or open a contact's details and SMS or call quick actions. onCreate chooses the
 * mode and the group-type filter, onResume loads the all-contacts view, and the three tab buttons
 * switch between views through initlistview. When the local tables hold no groups, or when refresh
 * is pressed, RefreshTask fetches contacts from the client, replaces this account's rows and
 * reloads the list. Selection state lives in each User's checked flag and the running count num,
 * which getContacts turns into the names, ids and count returned with RESULT_OK.
 */
package com.ralsarex.mobile72.gs.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.base.ActionItem;
import com.ralsarex.mobile72.gs.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.gs.activity.base.QuickAction;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.dao.impl.GroupDaoImpl;
import com.ralsarex.mobile72.gs.data.dao.impl.UserDaoImpl;
import com.ralsarex.mobile72.gs.data.model.Group;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.task.PtpDialTask;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.ralsarex.mobile72.gs.util.Chmobileutil;
import com.ralsarex.mobile72.gs.util.CleanUtil;
import com.ralsarex.mobile72.gs.util.DateFormatUtil;
import com.ralsarex.mobile72.gs.util.ImageDownloader;
import com.ralsarex.mobile72.gs.util.IntentUtil;
import com.telnenix.api.school.android.ClientException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 选择联系人类界面
 */
public class ContactsActivity extends BasetaskActivity implements
        View.OnClickListener {
    /**
     * Action ids given to the ActionItems in initquickactionbar and compared with actionId in
     * actionBarClickListener to choose SMS, call or point-to-point dialing.
     */
    public static final int QUICKACTION_SMS = 1;
    public static final int QUICKACTION_CALL = 2;
    public static final int QUICKACTION_P2PCALL = 3;

    /**
     * Which list initlistview shows: every group from the database, one synthetic group of common
     * contacts, or one synthetic group of recently contacted users.
     */
    public enum LISTTYPE {
        ALL, COMMOM, RECENT
    }

    // 联系人页面操作类型
    public enum CONTACTACTION {
        /**
         * SELECT comes from the select action, VIEW from either the view or the p2p action, and
         * CHAT from the chat action; the mode decides what a child click does and whether avatars
         * open quick actions.
         */
        SELECT, VIEW, CHAT
    }

    private long accountid = 0; // 账户ID
    private boolean action_select = false; // 是否为多选操作
    /**
     * Number of currently checked members, kept in step with the checked flags by addselcontact
     * and recomputed from the flags in getContacts before it is returned.
     */
    private int num = 0; // 选择人数Count
    /**
     * Filled only by getContacts when OK is pressed: names is the first chosen name plus a count
     * suffix, and ids is the comma-separated list of remote ids.
     */
    private String names, ids; // 选择的联系人姓名列表，选择的联系人IDS编号列表
    /**
     * Group-type filter passed to every group and user query, shaped as a parenthesised list of
     * quoted type numbers such as ('1','2').
     */
    private String grouptype; // 联系人类型
    /**
     * Today's date in DateFormatUtil.format1 form, taken once in onCreate and written into the
     * timestamp of each contact confirmed with OK.
     */
    private String datenow;

    private GroupDaoImpl groupdao; // 联系人(组)数据库操作类
    private UserDaoImpl userdao; // 联系人(子)数据库操作类
    private ExpandableListView expandableListView; // 列表
    // 按钮
    private Button titlebtn_cancel, titlebtn_refresh, titlebtn_ok,
            allcontactsbtn, commemcontactsbtn, recentcontactsbtn;

    private TextView title; // 顶部标题
    private LinearLayout loadingBar; // 顶部请求进度
    private ContactsAdapter adapter; // 列表adapter
    private List<Group> contacts; // 列表数据
    /**
     * Type currently shown; null means nothing is loaded, so the next initlistview call always
     * reloads whatever its argument is.
     */
    private LISTTYPE listtype = null;

    private CONTACTACTION contactaction = CONTACTACTION.SELECT;

    /**
     * Built only outside select mode; mQuickActionP2p has an extra point-to-point dial item.
     */
    private QuickAction mQuickAction, mQuickActionP2p; // 快速弹出窗口
    /**
     * Set by the avatar click just before a quick action is shown, so the quick action listener
     * knows which member it acts on.
     */
    private int groupposition = 0, childposition = 0; // 列表group&child位置记录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contacts);
        // Everything is scoped to the logged-in user's id: the group queries, the common and
        // recent queries, and the rows that RefreshTask deletes and inserts.
        accountid = ChmobileApplication.mUser.id;
        userdao = new UserDaoImpl(this);
        groupdao = new GroupDaoImpl(this);
        datenow = DateFormatUtil.format1(new Date());
        final String action = this.getIntent().getAction();
        if ("com.ralsarex.mobile72.gs.contacts.select".equals(action)) {
            // 选择联系人类型
            contactaction = CONTACTACTION.SELECT;
            action_select = true;
            // 当前显示联系人类型
            final int query_type = this.getIntent().getIntExtra("query_type",
                    1);
            // In select mode the list is limited to the one type given by the caller, defaulting
            // to 1; for example, query_type 2 yields ('2').
            grouptype = "('" + String.valueOf(query_type) + "')";
        } else {
            if ("com.ralsarex.mobile72.gs.contacts.view".equals(action)
                    || "com.ralsarex.mobile72.gs.contacts.p2p".equals(action))
                contactaction = CONTACTACTION.VIEW;
            else if ("com.ralsarex.mobile72.gs.contacts.chat".equals(action))
                contactaction = CONTACTACTION.CHAT;
            // Viewing and chat modes show types 1 and 2 together and need the quick action popups,
            // which select mode never uses.
            grouptype = "('1','2')";
            initquickactionbar();
        }
        loadingBar = (LinearLayout) findViewById(R.id.loadingBar);
        loadingBar.setVisibility(View.GONE);
        title = (TextView) findViewById(R.id.title);
        allcontactsbtn = (Button) findViewById(R.id.allcontactsbtn);
        titlebtn_cancel = (Button) findViewById(R.id.titlebtn_cancel);
        commemcontactsbtn = (Button) findViewById(R.id.commemcontactsbtn);
        titlebtn_ok = (Button) findViewById(R.id.titlebtn_ok);
        recentcontactsbtn = (Button) findViewById(R.id.recentcontactsbtn);
        titlebtn_refresh = (Button) findViewById(R.id.titlebtn_refresh);
        expandableListView = (ExpandableListView) findViewById(R.id.expandablelistview);

        titlebtn_ok.setOnClickListener(this);
        commemcontactsbtn.setOnClickListener(this);
        allcontactsbtn.setOnClickListener(this);
        titlebtn_cancel.setOnClickListener(this);
        titlebtn_refresh.setOnClickListener(this);
        recentcontactsbtn.setOnClickListener(this);
        // A zero cache colour hint keeps the list background from turning solid while scrolling;
        // group dividers are removed, and only children get the drawable divider.
        expandableListView.setCacheColorHint(0);
        expandableListView.setDivider(null);
        expandableListView.setChildDivider(this.getResources().getDrawable(
                R.drawable.circle_list_divider)); // 设置子Item分隔线
        expandableListView.setDividerHeight(2);
        expandableListView.setGroupIndicator(this.getResources().getDrawable(
                R.drawable.expander_ic_folder)); // 设置分组折叠的样式

        contacts = new ArrayList<Group>();
        adapter = new ContactsAdapter();
        expandableListView.setAdapter(adapter);

        // Only select mode has something to confirm, so OK replaces refresh there; in that mode
        // the title is later overwritten with the selected count.
        if (action_select) {
            titlebtn_ok.setVisibility(View.VISIBLE);
            titlebtn_refresh.setVisibility(View.GONE);
        } else {
            titlebtn_ok.setVisibility(View.GONE);
            titlebtn_refresh.setVisibility(View.VISIBLE);
            title.setText("联系人");
        }

        // 监听二级目录点击事件
        expandableListView
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(
                            ExpandableListView expListView, View view,
                            int groupPosition, int childPosition,
                            long childRowId) {
                        // In select mode a click toggles the member's checked flag. A user whose
                        // type is not 1 may hold at most one checked contact, so checking a second
                        // one while num is already 1 is refused with a message; unchecking is
                        // always allowed.
                        if (action_select) {// 选择联系人功能
                            boolean checked = contacts.get(groupPosition).groupMembers
                                    .get(childPosition).checked;
                            if (!checked
                                    && ChmobileApplication.mUser.type != 1
                                    && num >= 1) {
                                AlertUtil.showText(ContactsActivity.this,
                                        "每次只能给一个老师发消息。");
                            } else {
                                contacts.get(groupPosition).groupMembers
                                        .get(childPosition).checked = !checked;
                                adapter.notifyDataSetChanged();
                                // The flag is flipped first, then num moves by one in the same
                                // direction and the title is updated.
                                addselcontact(!checked);
                            }
                        } else {
                            // Chat mode returns the clicked member's id to the caller and closes;
                            // view mode opens the detail screen with the whole User object.
                            if (contactaction == CONTACTACTION.CHAT) {
                                Intent in = new Intent();
                                in.putExtra(
                                        "id",
                                        contacts.get(groupPosition).groupMembers
                                                .get(childPosition).id);
                                setResult(RESULT_OK, in);
                                finish();
                            } else {
                                Intent intent = new Intent(ContactsActivity.this,
                                        ContactDetailActivity.class);
                                intent.putExtra("user", contacts.get(groupPosition).groupMembers.get(childPosition));
                                startActivity(intent);
                            }
                        }
                        // Returning false leaves the click unconsumed.
                        return false;
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests the all-contacts view on every resume; because initlistview skips an unchanged
        // type, this only loads when nothing is loaded yet or another tab was active.
        initlistview(LISTTYPE.ALL);
    }

    /**
     * 初始化ListView
     *
     * @param listtype 列表显示类型
     */
    public void initlistview(LISTTYPE listtype) {
        // Reloads only when the requested type differs from the shown one or listtype was reset to
        // null; tapping the active tab again does nothing.
        if (this.listtype == null || this.listtype != listtype) {
            // Switching views drops the shown groups, so the count and title restart at zero; the
            // checked flags of the new list come from whatever the DAO returns.
            if (action_select) { // 选择联系人时初始化已选择数为0
                num = 0;
                title.setText("已选" + num + "人");
            }
            contacts.clear();
            initbtn(listtype);
            // listtype is recorded before loading. If the ALL branch returns early to start a
            // refresh, RefreshTask must therefore set listtype back to null before calling
            // initlistview again, or that call would be skipped.
            this.listtype = listtype;
            switch (listtype) {
                case ALL:
                    // Each group row is read first, then its members are loaded by the group's
                    // local row id.
                    contacts.addAll(groupdao.querygroup(accountid, grouptype));
                    // An empty local table triggers a network refresh and returns without
                    // notifying the adapter; RefreshTask reloads this view once data arrives.
                    if (contacts == null || contacts.size() == 0) {
                        dorefresh();
                        return;
                    } else {
                        for (Group g : contacts) {
                            g.groupMembers = userdao.queryall(g.get_id());
                        }
                    }
                    break;
                case COMMOM:
                    // Common and recent views are a single synthetic group whose header count is
                    // set from the size of its member list.
                    Group common = new Group();
                    common.groupName = "常用好友";
                    common.groupMembers = userdao
                            .querycommon(accountid, grouptype);
                    common.groupMembersCount = common.groupMembers.size();
                    contacts.add(common);
                    break;
                case RECENT:
                    // The cutoff is one day before now, formatted with the same format1 used for
                    // the timestamps getContacts writes, and is passed to queryrecent with the
                    // account and type filter.
                    final String datetemp = DateFormatUtil.format1(DateFormatUtil
                            .getDateBefore(new Date(), 1));
                    final Group recent = new Group();
                    recent.groupName = "最近联系";
                    recent.groupMembers = userdao.queryrecent(datetemp,
                            accountid, grouptype);
                    recent.groupMembersCount = recent.groupMembers.size();
                    contacts.add(recent);
                    break;
            }
            adapter.notifyDataSetChanged();
            // Every group is expanded after loading, so members are visible without tapping the
            // headers.
            int groupCount = adapter.getGroupCount();
            for (int i = 0; i < groupCount; i++) {
                expandableListView.expandGroup(i);
            }
        }
    }

    /**
     * 初始化界面最上部按钮，设置所选按钮为激活状态
     *
     * @param listtype 显示类型
     */
    private void initbtn(LISTTYPE listtype) {
        // All three tabs are reset to their normal backgrounds first, then only the requested one
        // gets the selected background.
        allcontactsbtn
                .setBackgroundResource(R.drawable.allcontactsbtn_n);
        commemcontactsbtn
                .setBackgroundResource(R.drawable.commemcontactsbtn_n);
        recentcontactsbtn
                .setBackgroundResource(R.drawable.recentcontactsbtn_n);
        switch (listtype) {
            case ALL:
                allcontactsbtn
                        .setBackgroundResource(R.drawable.allcontactsbtn_s);
                break;
            case COMMOM:
                commemcontactsbtn
                        .setBackgroundResource(R.drawable.commemcontactsbtn_s);
                break;
            case RECENT:
                recentcontactsbtn
                        .setBackgroundResource(R.drawable.recentcontactsbtn_s);
                break;
        }
    }

    /**
     * 初始化快速弹出窗口
     */
    public void initquickactionbar() {
        mQuickAction = new QuickAction(this);
        mQuickActionP2p = new QuickAction(this);
        // The SMS and call items are shared by both popups; the p2p popup adds the dial item as
        // its third entry.
        ActionItem smsItem = new ActionItem(QUICKACTION_SMS, "短信",
                getResources().getDrawable(R.drawable.smsbtn));
        ActionItem callItem = new ActionItem(QUICKACTION_CALL, "电话",
                getResources().getDrawable(R.drawable.callbtn));
        ActionItem p2pcallItem = new ActionItem(QUICKACTION_P2PCALL, "点击拨号",
                getResources().getDrawable(R.drawable.ptpcallbtn));
        mQuickAction.addActionItem(smsItem);
        mQuickAction.addActionItem(callItem);
        mQuickAction.setOnActionItemClickListener(actionBarClickListener);
        mQuickActionP2p.addActionItem(smsItem);
        mQuickActionP2p.addActionItem(callItem);
        mQuickActionP2p.addActionItem(p2pcallItem);
        mQuickActionP2p.setOnActionItemClickListener(actionBarClickListener);
    }

    private QuickAction.OnActionItemClickListener actionBarClickListener = new QuickAction.OnActionItemClickListener() {
        @Override
        public void onItemClick(QuickAction source, int pos, int actionId) {
            source.getActionItem(pos);
            // The member is found through groupposition and childposition, which the avatar click
            // stored just before showing the popup.
            final User u = contacts.get(groupposition).groupMembers
                    .get(childposition);
            // 处理相应actionBar item点击时间
            if (actionId == QUICKACTION_SMS) {
                // SMS and call hand the member's phone number to IntentUtil; the p2p item starts
                // PtpDialTask with the phone and remote id and keeps it in the shared task field
                // that dorefresh also checks.
                IntentUtil.startsmsIntent(ContactsActivity.this, u.tel);
            } else if (actionId == QUICKACTION_CALL) {
                IntentUtil.startcallIntent(ContactsActivity.this, u.tel);
            } else if (actionId == QUICKACTION_P2PCALL) {
                // 处理点击拨号按钮事件
                task = PtpDialTask.doPtpDial(ContactsActivity.this, u.tel,
                        u.remote_id);
            }
        }
    };

    /**
     * 显示联系人的短信电话
     */
    private void showquickactionbar(View v) {
        final User u = contacts.get(groupposition).groupMembers
                .get(childposition);
        // Chmobileutil.showptpaction decides from the member's type whether the popup with the
        // dial item is shown.
        if (Chmobileutil.showptpaction(u.type)) {
            mQuickActionP2p.show(v);
        } else {
            mQuickAction.show(v);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebtn_cancel:
                finish();
                break;
            case R.id.titlebtn_ok:
                // Disabling OK keeps a quick second tap from building and returning the result
                // again.
                titlebtn_ok.setClickable(false);
                // getContacts must run first because it fills names, ids and num from the checked
                // flags and stamps the chosen users in the database.
                getContacts();
                Intent in = new Intent();
                in.putExtra("contacts", names);
                in.putExtra("num", num);
                in.putExtra("ids", ids);
                setResult(RESULT_OK, in);
                finish();
                break;
            case R.id.titlebtn_refresh:
                dorefresh();
                break;
            case R.id.allcontactsbtn:
                initlistview(LISTTYPE.ALL);
                break;
            case R.id.commemcontactsbtn:
                initlistview(LISTTYPE.COMMOM);
                break;
            case R.id.recentcontactsbtn:
                initlistview(LISTTYPE.RECENT);
                break;
        }
    }

    /**
     * 取得所有选定的联系人数据
     */
    private void getContacts() {
        // Walks every member of every shown group and keeps only the first checked name. For
        // example, three checked members with remote ids 7, 9 and 12 give names as the first
        // member's name plus 等3人, and ids as 7,9,12 once the trailing comma is cut.
        names = "";
        ids = "";
        num = 0;
        for (Group contact : contacts) {
            for (User user : contact.groupMembers) {
                if (user.checked) {
                    if (num == 0) {
                        names += User.getName(user);
                    }
                    num++;
                    ids += user.remote_id + ",";
                    // Each chosen member's timestamp is set to datenow and saved, in the same
                    // format1 string form that the recent view's cutoff uses.
                    user.timestamp = datenow;
                    userdao.update(user);
                }
            }
        }
        if (num > 0) {
            names += "等" + String.valueOf(num) + "人";
        }
        // With nothing checked, ids and names both stay empty and the substring step is skipped.
        if (ids.length() > 0) {
            ids = ids.substring(0, ids.length() - 1);
        }
    }

    /**
     * 更新已选联系人人数
     *
     * @param add 选择&取消
     */
    private void addselcontact(boolean add) {
        // Called right after a member's flag is flipped, one call per flipped member, so num
        // tracks how many members are checked.
        if (add) {
            num++;
        } else {
            num--;
        }
        title.setText("已选" + num + "人");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        contacts.clear();
        contacts = null;
    }

    /**
     * 刷新联系人
     */
    private void dorefresh() {
        // A new RefreshTask starts only when CleanUtil reports the current task finished, so
        // repeated refresh taps or an empty-table reload do not stack fetches; the task field is
        // shared with the p2p dial task.
        if (CleanUtil.isAsynctaskFinished(task)) {
            task = new RefreshTask().execute();
        }
    }

    /**
     * 联系人列表adapter
     */
    private class ContactsAdapter extends BaseExpandableListAdapter {

        /**
         * View holders are stored in each row's tag, so recycled rows skip the findViewById
         * lookups.
         */
        class GroupHolder {
            TextView title;
            TextView group_num;
            ImageView selectallgroup;
        }

        class ChinldHolder {
            ImageView avatar;
            TextView name;
            ImageView selectchild;
        }

        /**
         * Children are read straight from the shared contacts list, so any change to that list
         * must be followed by notifyDataSetChanged.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return contacts.get(groupPosition).groupMembers.get(childPosition);
        }

        /**
         * Child ids are the members' local row ids, while group ids are plain positions;
         * hasStableIds returns false, so the list is told not to treat either as stable across
         * changes.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return contacts.get(groupPosition).groupMembers.get(childPosition)
                    .get_id();
        }

        @Override
        public View getChildView(final int groupPosition,
                                 final int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            ChinldHolder childHolder;
            // Rows are inflated once and then reused, and a reused row keeps whatever visibility
            // and background the previous member left on it.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.childlayout, null);
                childHolder = new ChinldHolder();
                childHolder.selectchild = (ImageView) convertView
                        .findViewById(R.id.selectchild);
                childHolder.name = (TextView) convertView
                        .findViewById(R.id.name);
                childHolder.avatar = (ImageView) convertView
                        .findViewById(R.id.avatar);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChinldHolder) convertView.getTag();
            }
            final User user = contacts.get(groupPosition).groupMembers
                    .get(childPosition);
            childHolder.name.setText(User.getName(user));

            // The avatar is loaded through the ImageDownloader instance from the member's profile
            // URL, even when select mode hides the avatar.
            ImageDownloader.getinstace(getApplicationContext()).download(
                    user.profile_url, childHolder.avatar);
            // Select mode replaces the avatar with a check-mark image that reflects the member's
            // checked flag.
            if (action_select) {
                childHolder.selectchild.setVisibility(View.VISIBLE);
                childHolder.avatar.setVisibility(View.GONE);
                if (user.checked) {
                    childHolder.selectchild
                            .setBackgroundResource(R.drawable.contact_yes);
                } else {
                    childHolder.selectchild
                            .setBackgroundResource(R.drawable.contact_no);
                }
            } else {
                if (contactaction == CONTACTACTION.VIEW) {
                    childHolder.selectchild.setVisibility(View.GONE);
                    childHolder.avatar.setVisibility(View.VISIBLE);
                    // In view mode the listener is attached again on every bind, so it captures
                    // this row's current positions.
                    childHolder.avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            groupposition = groupPosition;
                            childposition = childPosition;
                            showquickactionbar(v);
                        }
                    });
                }
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return contacts.get(groupPosition).groupMembers.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return contacts.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return contacts.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition,
                                 boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.grouplayout, null);
                groupHolder = new GroupHolder();
                groupHolder.title = (TextView) convertView
                        .findViewById(R.id.groupName);
                groupHolder.group_num = (TextView) convertView
                        .findViewById(R.id.groupCount);
                groupHolder.selectallgroup = (ImageView) convertView
                        .findViewById(R.id.selectallgroup);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            // The select-all icon works only in select mode for a user of type 1, matching the
            // one-contact limit for other users; elsewhere it is hidden but keeps its space.
            if (!action_select
                    || ChmobileApplication.mUser.type != 1) {
                groupHolder.selectallgroup.setVisibility(View.INVISIBLE);
            } else {
                groupHolder.selectallgroup.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Toggles the group's flag, then changes only the members whose flag
                        // differs, counting each change through addselcontact. For example, a
                        // group of four with one member checked becomes fully checked and num
                        // rises by three.
                        contacts.get(groupPosition).checked = !contacts
                                .get(groupPosition).checked;
                        final List<User> members = contacts
                                .get(groupPosition).groupMembers;
                        for (int i = 0; i < members.size(); i++) {
                            if (members.get(i).checked != contacts
                                    .get(groupPosition).checked) {
                                members.get(i).checked = contacts
                                        .get(groupPosition).checked;
                                addselcontact(contacts.get(groupPosition).checked);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
                if (contacts.get(groupPosition).checked) {
                    groupHolder.selectallgroup
                            .setBackgroundResource(R.drawable.contact_yes);
                } else {
                    groupHolder.selectallgroup
                            .setBackgroundResource(R.drawable.contact_no);
                }
            }
            groupHolder.title.setText(contacts.get(groupPosition).groupName);
            // The header count comes from groupMembersCount and is shown in brackets, such as
            // [12].
            groupHolder.group_num.setText("["
                    + contacts.get(groupPosition).groupMembersCount + "]");
            return convertView;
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
     * 刷新联系人
     */
    private class RefreshTask extends AsyncTask<Void, Void, List<Group>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading bar stays visible for the whole fetch and is hidden again in
            // onPostExecute whatever the result.
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Group> doInBackground(Void... params) {
            // Runs off the UI thread; this local list shadows the activity field, so the shown
            // list is untouched until onPostExecute.
            List<Group> contacts = null;
            try {
                contacts = ChmobileApplication.client
                        .getContacts(ContactsActivity.this);
            } catch (ClientException e) {
                // On a ClientException doError is called and null is returned, which onPostExecute
                // treats like an empty result.
                doError(e);
            }
            return contacts;
        }

        @Override
        protected void onPostExecute(List<Group> result) {
            super.onPostExecute(result);
            loadingBar.setVisibility(View.GONE);
            // Only a non-empty result replaces local data: this account's groups and users are
            // deleted, then each group is inserted and its new row id becomes its members'
            // groupId, so the ALL view's per-group member query finds them.
            if (result != null && result.size() > 0) {
                groupdao.execSql("delete from groups where accountId = ?",
                        new String[]{String.valueOf(accountid)});
                userdao.execSql("delete from user where accountId = ?",
                        new String[]{String.valueOf(accountid)});
                for (Group group : result) {
                    group.accountId = accountid;
                    long groupid = groupdao.insert(group);
                    List<User> users = group.groupMembers;
                    for (User u : users) {
                        u.groupId = groupid;
                        u.accountId = accountid;
                        userdao.insert(u);
                    }
                }
                // Resetting listtype forces initlistview to reload even though ALL may already be
                // the recorded type.
                listtype = null;
                initlistview(LISTTYPE.ALL);
            } else {
                // A null or empty result keeps the existing rows and only shows a no-contacts
                // message.
                AlertUtil.showText(ContactsActivity.this, "暂无联系人!");
            }
        }
    }

}
