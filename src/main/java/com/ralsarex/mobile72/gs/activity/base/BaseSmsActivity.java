/*
 * Base for SMS box screens whose tabs each show a PullDownView of SmsAdapter rows. Each view's tag
 * holds a loadTask with that tab's refresh and more tasks. getlistTask builds a cache key from the
 * user, query type, tab, month and search text. It either reads the cached list or calls the
 * inbox, outbox or favourites API, saving unsearched first pages. It then applies the result to
 * the adapter based on the action. The month starts at the current month and changes through the
 * month picker dialog, which calls onmonthchanged.
 */
package com.ralsarex.mobile72.gs.activity.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.ralsarex.mobile72.gs.activity.SmsDetailActivity;
import com.ralsarex.mobile72.gs.activity.adapter.SmsAdapter;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.ralsarex.mobile72.gs.util.CacheUtil;
import com.ralsarex.mobile72.gs.util.Chmobileutil;
import com.ralsarex.mobile72.gs.util.CleanUtil;
import com.ralsarex.mobile72.gs.util.DateFormatUtil;
import com.ralsarex.mobile72.gs.widget.MonthPickerDialog;
import com.ralsarex.mobile72.gs.widget.PullDownView;
import com.telnenix.android.school.exception.SchoolException;
import com.telnenix.android.school.model.FavoriteSms;
import com.telnenix.android.school.model.Sms;
import com.telnenix.android.school.request.QueryFavSmsRequest;
import com.telnenix.android.school.request.QuerySmsRequest;
import com.telnenix.android.school.request.QuerySmsType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class BaseSmsActivity extends BaseActivity implements android.widget.AdapterView.OnItemClickListener {

    /**
     * Dialog id passed to showDialog and handled in onCreateDialog.
     */
    public static final int DIALOG_MONTHPICKERDIALOG = 0x14;

    /**
     * The actions decide whether the cache may be used and whether results replace or extend the
     * adapter.
     */
    public static final int LISTVIEW_ACTION_INIT = 1;

    public static final int LISTVIEW_ACTION_REFRESH = 2;

    public static final int LISTVIEW_ACTION_MORE = 3;

    public static final int LISTVIEW_ACTION_SEARCH = 4;

    /**
     * A non-empty page shorter than this is taken as the last page.
     */
    public static final int DEFAULT_PAGE_SIZE = QuerySmsRequest.DEFAULT_PAGE_SIZE; // 一页请求的消息条数
    /**
     * Month text from DateFormatUtil. It is part of every non-favourites request and cache key.
     */
    protected String month;

    /**
     * Empty means no search. A non-empty value is added to the cache key and stops results from
     * being cached.
     */
    protected String searchkey = "";

    // 更新每个tab上的listview的数据
    public abstract void dogetlist(int action, PullDownView pullDownView);

    /**
     * 1 selects home-school interaction messages, and any other value selects job notices.
     */
    protected int query_type;

    protected int tab_page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        month = DateFormatUtil.getmonth(Calendar.getInstance());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Assumes the clicked list sits directly in a PullDownView whose tag is a loadTask and
        // whose adapter is an SmsAdapter.
        PullDownView pullDownView = (PullDownView) parent.getParent();
        loadTask task = (loadTask) pullDownView.getTag();
        SmsAdapter adapter = (SmsAdapter) pullDownView.getAdapter();
        // Positions at or past the adapter count, such as a footer row, are ignored.
        if (position < adapter.getCount()) {
            Sms s = (Sms) adapter.getItem(position);
            Intent intent = new Intent(BaseSmsActivity.this, SmsDetailActivity.class);
            intent.putExtra("query_type", query_type);
            intent.putExtra("smsetail", s);
            intent.putExtra("smsbox_tag", task.tab);
            startActivity(intent);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog df = null;
        switch (id) {
            case DIALOG_MONTHPICKERDIALOG:
                // onCreateDialog runs only the first time this id is shown, so the picker and its
                // watcher are created once.
                monthpickerdialog = new MonthPickerDialog(this, true);
                monthpickerdialog.setDateWatcher(new MonthPickerDialog.DateWatcher() {

                    @Override
                    public void onDateChanged(Calendar c) {
                        String m = DateFormatUtil.getmonth(c);
                        // Picking the month already shown does not call onmonthchanged.
                        if (!m.equals(month)) {
                            month = m;
                            onmonthchanged(c);
                        }
                    }
                });

                df = monthpickerdialog;
                break;
            default:
                df = super.onCreateDialog(id);
                break;
        }
        return df;
    }

    MonthPickerDialog monthpickerdialog;

  
    /**
     * Holds one tab's refresh and more tasks so that cancelall can stop both through CleanUtil.
     */
    public class loadTask {
        public int tab;

        public getlistTask refreshttask;

        public getlistTask moretask;

        public void cancelall() {
            CleanUtil.cancelTask(refreshttask);
            CleanUtil.cancelTask(moretask);
        }

        public loadTask() {
        }

        public loadTask(int tab) {
            super();
            this.tab = tab;
        }
    }

    /**
     * Loads one page for a given tab and action, then applies it to that PullDownView's SmsAdapter
     * on the UI thread.
     */
    public class getlistTask extends AsyncTask<Void, Void, List<Sms>> {
    	private PullDownView pullDownView;

        private int action = LISTVIEW_ACTION_INIT;

        private int tab = 1;

        public getlistTask(int action, PullDownView pullDownView, int tab) {
            super();
            this.action = action;
            this.pullDownView = pullDownView;
            this.tab = tab;
        }

        @Override
        protected List<Sms> doInBackground(Void... params) {
            // The favourites key has no month. With user id 7, query type 1 and search "abc", an
            // inbox key is "7_1_<tab>_<month>_abc".
            String month_tip = tab == TAG_FAVBOX ? "" : "_" + month;
            String key = ChmobileApplication.mXxtUser.getId() + "_" + query_type + "_" + tab
                    + month_tip + (TextUtils.isEmpty(searchkey) ? "" : "_" + searchkey);
            // INIT and SEARCH may use the cache, while REFRESH and MORE always call the server.
            boolean useCache = true;
            switch (action) {
                case LISTVIEW_ACTION_INIT:
                    useCache = true;
                    break;
                case LISTVIEW_ACTION_REFRESH:
                case LISTVIEW_ACTION_MORE:
                    useCache = false;
                    break;
                default:
                    break;
            }
            List<Sms> l = new ArrayList<Sms>();
            // The server is called when online with no cached copy, or whenever the cache is not
            // allowed, even offline. Otherwise the list is read from the cache.
            if ((Chmobileutil.checkNet(BaseSmsActivity.this) && !CacheUtil.isExistDataCache(BaseSmsActivity.this, key))
                    || (!useCache)) {
                try {

                    QuerySmsType queryType = null;
                    if (query_type == 1) {// 家校互动
                        queryType = QuerySmsType.HOME_SCHOOL_INTERACT_ALL;
                    } else {// 招聘通知
                        queryType = QuerySmsType.JOB;
                    }
                    // 0 asks for the newest page. For MORE, the id of the adapter's last item asks
                    // for messages after it.
                    long max_id = 0;
                    SmsAdapter adapter = (SmsAdapter) pullDownView.getAdapter();
                    if (adapter != null) {
                        if (action == LISTVIEW_ACTION_MORE) {
                            Sms s = adapter.getlastItem();
                            if (s != null) {
                                max_id = s.getId();
                            }
                        }
                    }
                    // A tab matching none of the cases returns the empty list.
                    switch (tab) {
                        case TAG_REVBOX: // 收件箱
                            l = getXxtApi().getSmsInbox(
                                    new QuerySmsRequest.QueryInboxSmsRequest(queryType, month, max_id,
                                            searchkey));
                            break;
                        case TAG_SENDBOX:// 发件箱
                            l = getXxtApi()
                                    .getSmsOutbox(
                                            new QuerySmsRequest.QueryOutboxSmsRequest(queryType, month, max_id,
                                                    searchkey));
                            break;
                        case TAG_FAVBOX:// 我的收藏
                            // An error in favourites yields null, as in the other boxes, so
                            // nothing is cached.
                            try {
                                List<FavoriteSms> lf = getXxtApi().getSmsFavbox(
                                        new QueryFavSmsRequest(queryType, max_id, searchkey));
                                if (lf != null && lf.size() > 0) {
                                    // Favourites are copied into the List<Sms>, so FavoriteSms
                                    // must be an Sms subtype.
                                    for (FavoriteSms f : lf) {
                                        l.add(f);
                                    }
                                }
                            } catch (Exception e) {
                                l = null;
                                doError(e);
                            }

                            break;
                    }
                    // 搜索的数据不缓存
                    if (max_id == 0 && TextUtils.isEmpty(searchkey)) {
                        if (l != null) {
                            CacheUtil.saveObject(BaseSmsActivity.this, l, key);
                        }
                    }

                } catch (SchoolException e) {
                    l = null;
                    doError(e);
                }

            } else {
                // Unchecked cast of whatever object was saved under this key.
                l = (List<Sms>) CacheUtil.readObject(BaseSmsActivity.this, key);
            }

            return l;
        }

        @Override
        protected void onPostExecute(List<Sms> result) {
            super.onPostExecute(result);
            SmsAdapter adapter = (SmsAdapter) pullDownView.getAdapter();
            // With a page size of 20, 7 results set nomore, while 20 or 0 results leave it false.
            boolean nomore = false;
            switch (action) {
                case LISTVIEW_ACTION_INIT:
                    if (result != null) {
                        adapter.clear();
                        adapter.add(result);
                        adapter.notifyDataSetChanged();
                        if (result.size() > 0 && result.size() < DEFAULT_PAGE_SIZE)// 估计没有更多数据了
                        {
                            nomore = true;
                        }
                    }
                    // The PullDownView is always notified, even on a null result, so its loading
                    // state ends.
                    pullDownView.notifyDidDataLoad(nomore);
                    break;
                case LISTVIEW_ACTION_REFRESH:
                    if (result != null) {
                        adapter.clear();
                        adapter.add(result);
                        adapter.notifyDataSetChanged();
                        if (result.size() > 0 && result.size() < DEFAULT_PAGE_SIZE)// 估计没有更多数据了
                        {
                            nomore = true;
                        }
                    }
                    pullDownView.notifyDidRefresh(nomore);
                    break;
                case LISTVIEW_ACTION_MORE:
                    if (result != null) {
                        // MORE appends to the existing rows instead of clearing them.
                        adapter.add(result);
                        adapter.notifyDataSetChanged();
                        if (result.size() > 0 && result.size() < DEFAULT_PAGE_SIZE)// 估计没有更多数据了
                        {
                            nomore = true;
                        }

                    }
                    pullDownView.notifyDidLoadMore(nomore);
                    break;
                case LISTVIEW_ACTION_SEARCH:
                    if (result != null) {
                        adapter.clear();
                        adapter.add(result);
                        adapter.notifyDataSetChanged();
                        if (result.size() > 0 && result.size() < DEFAULT_PAGE_SIZE)// 估计没有更多数据了
                        {
                            nomore = true;
                        } else if (result.size() == 0) {
                        	AlertUtil.showText(BaseSmsActivity.this, "无搜索结果");
                        }
                    }
                    pullDownView.notifyDidDataLoad(nomore);
                    break;
            }
        }
    }

    public abstract void onmonthchanged(Calendar c);

}
