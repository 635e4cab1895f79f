/*
 * Shows messages of one query type in three paged pull-down lists, each loading its own data.
 * onCreate reads the query type and starting page from the intent, builds the views and pages,
 * then loads the page in view through dogetlist. Each list carries a loadTask as its view tag,
 * holding its tab index and its refresh and load-more tasks, so dogetlist can tell which page it
 * serves and whether a load is already running. The first load and month changes reinitialise only
 * the page in view, and onDestroy cancels the tasks of all three lists.
 */
package com.ralsarex.mobile72.gs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.adapter.ListPagerAdapter;
import com.ralsarex.mobile72.gs.activity.adapter.SmsAdapter;
import com.ralsarex.mobile72.gs.activity.base.BaseSmsActivity;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.util.CleanUtil;
import com.ralsarex.mobile72.gs.util.DateFormatUtil;
import com.ralsarex.mobile72.gs.widget.PullDownView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SmsActivity extends BaseSmsActivity implements View.OnClickListener {

    private PullDownView inboxpulldownview;
    private PullDownView outboxpulldownview;
    private PullDownView favboxpulldownview;

    private TextView title;
    private Button back_btn, newmsg_btn, searchmsg_btn;
    private TextView tv_month;
    private RelativeLayout ll_month;

    private long accountid = 0;
    /**
     * The three page views in pager order: inbox at index 0, outbox at 1, favbox at 2, matching
     * the tab index given to each list's loadTask.
     */
    private List<View> listViews;

    private ViewPager mPager;

    private LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms);
        mInflater = getLayoutInflater();
        accountid = ChmobileApplication.mXxtUser.getId();
        // query_type defaults to 1 and is later used as a 1-based index into the query_type string
        // array, so 1 picks entry 0.
        query_type = getIntent().getIntExtra("query_type", 1);
        // The intent's tab_page is 1-based and defaults to 2; the decrement turns it into the
        // pager index, e.g. 2 becomes 1, the second page.
        tab_page = getIntent().getIntExtra("tab_page", 2);
        tab_page--;
        // initview must run after the decrement because it tests the zero-based value, and
        // InitViewPager must run before dogetlist, which finds the list to load through the
        // pager's current item.
        initview();
        InitViewPager();
        dogetlist(LISTVIEW_ACTION_INIT, getcurrentpulldownview());
    }

    private void initview() {
        title = (TextView) findViewById(R.id.title);
        title.setText(this.getResources().getStringArray(R.array.query_type)[query_type - 1]);
        back_btn = (Button) findViewById(R.id.back_btn);
        newmsg_btn = (Button) findViewById(R.id.newmsg_btn);
        searchmsg_btn = (Button) findViewById(R.id.searchmsg_btn);

        searchmsg_btn.setOnClickListener(this);
        newmsg_btn.setOnClickListener(this);
        back_btn.setOnClickListener(this);

        ll_month = (RelativeLayout) findViewById(R.id.ll_month);
        tv_month = (TextView) findViewById(R.id.tv_month);
        tv_month.setOnClickListener(this);
        // The month bar shows for every page except index 2, the third list, and starts at the
        // current month.
        if (tab_page != 2) {
            ll_month.setVisibility(View.VISIBLE);
            tv_month.setText(DateFormatUtil.getmonth2(Calendar.getInstance()));
        }
    }

    private void InitViewPager() {

        mPager = (ViewPager) findViewById(R.id.vPager);
        listViews = new ArrayList<View>();
        View view;

        view = mInflater.inflate(R.layout.pulldownviewlayout, null);
        inboxpulldownview = (PullDownView) view.findViewById(R.id.list);
        inboxpulldownview.setAdapter(new SmsAdapter(this));
        // The tag's loadTask records this list's tab index and its running tasks; dogetlist reads
        // it back from the view, so every list needs one.
        inboxpulldownview.setTag(new loadTask(0));
        inboxpulldownview.setOnItemClickListener(this);
        inboxpulldownview.setOnPullDownListener(new PullDownView.OnPullDownListener() {

            public void onRefresh() {
                dogetlist(LISTVIEW_ACTION_REFRESH, inboxpulldownview);
            }

            public void onLoadMore() {
                dogetlist(LISTVIEW_ACTION_MORE, inboxpulldownview);
            }
        });
        listViews.add(view);

        view = mInflater.inflate(R.layout.pulldownviewlayout, null);
        outboxpulldownview = (PullDownView) view.findViewById(R.id.list);
        outboxpulldownview.setAdapter(new SmsAdapter(getApplicationContext()));

        outboxpulldownview.setTag(new loadTask(1));
        outboxpulldownview.setOnItemClickListener(this);
        outboxpulldownview.setOnPullDownListener(new PullDownView.OnPullDownListener() {

            public void onRefresh() {
                dogetlist(LISTVIEW_ACTION_REFRESH, outboxpulldownview);
            }

            public void onLoadMore() {
                dogetlist(LISTVIEW_ACTION_MORE, outboxpulldownview);
            }
        });
        listViews.add(view);

        view = mInflater.inflate(R.layout.pulldownviewlayout, null);
        favboxpulldownview = (PullDownView) view.findViewById(R.id.list);
        favboxpulldownview.setAdapter(new SmsAdapter(getApplicationContext()));
        favboxpulldownview.setTag(new loadTask(2));
        favboxpulldownview.setOnItemClickListener(this);
        favboxpulldownview.setOnPullDownListener(new PullDownView.OnPullDownListener() {

            public void onRefresh() {
                dogetlist(LISTVIEW_ACTION_REFRESH, favboxpulldownview);
            }

            public void onLoadMore() {
                dogetlist(LISTVIEW_ACTION_MORE, favboxpulldownview);
            }
        });
        listViews.add(view);

        mPager.setAdapter(new ListPagerAdapter(listViews));
        mPager.setCurrentItem(tab_page);
        // Swiping between pages is disabled
        mPager.setOnTouchListener(new View.OnTouchListener() {

            // Returning true consumes every touch event, so pages change only through
            // setCurrentItem.
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public void dogetlist(int action, final PullDownView listview) {
        // Each list's loadTask keeps one refresh slot and one load-more slot, so this method runs
        // at most one task per slot per list.
        loadTask task = (loadTask) listview.getTag();

        // A full reload empties the adapter, cancels both slots and resets the list before
        // starting a fresh task in the refresh slot.
        if (action == LISTVIEW_ACTION_INIT) {
            SmsAdapter adapter = (SmsAdapter) listview.getAdapter();
            adapter.clear();
            task.cancelall();
            listview.reset();
            task.refreshttask = new getlistTask(action, listview, task.tab);
            task.refreshttask.execute();

        } else if (action == LISTVIEW_ACTION_REFRESH) {
            // A refresh starts only when CleanUtil reports the previous refresh task finished, so
            // repeated pulls do not stack requests.
            if (CleanUtil.isAsynctaskFinished(task.refreshttask)) {
                task.refreshttask = new getlistTask(action, listview, task.tab);
                task.refreshttask.execute();
            }
        } else if (action == LISTVIEW_ACTION_MORE) {
            // Load-more uses its own slot, so it can start while a refresh is still running.
            if (CleanUtil.isAsynctaskFinished(task.moretask)) {
                task.moretask = new getlistTask(action, listview, task.tab);
                task.moretask.execute();
            }
        }
    }

    private PullDownView getcurrentpulldownview() {
        // Maps the pager index to its list; any index other than 0, 1 or 2 yields null.
        int tag = mPager.getCurrentItem();
        PullDownView listview;
        switch (tag) {
        case 0:
            listview = inboxpulldownview;
            break;
        case 1:
            listview = outboxpulldownview;
            break;
        case 2:
            listview = favboxpulldownview;
            break;
        default:
            listview = null;
        }
        return listview;
    }

    @Override
    public void onmonthchanged(Calendar c) {
        tv_month.setText(DateFormatUtil.getmonth2(c));
        // Only the page in view is reloaded for the new month.
        dogetlist(LISTVIEW_ACTION_INIT, getcurrentpulldownview());
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_btn:
            finish();
            break;
        case R.id.searchmsg_btn:
            Intent in = new Intent(this, SmsSearchActivity.class);
            in.putExtra("query_type", query_type);
            in.putExtra("tab_page", tab_page);
            startActivity(in);
            break;
        case R.id.newmsg_btn:

            Intent newin = new Intent(this, SmsNewActivity.class);
            newin.putExtra("query_type", query_type);
            startActivity(newin);
            break;
        case R.id.tv_month:
            showDialog(DIALOG_MONTHPICKERDIALOG);
            break;
        default:
            break;
        }
    }

    /**
     * Calls cancelall on each list's loadTask before teardown so the three lists' tasks are
     * stopped together.
     */
    @Override
    protected void onDestroy() {
        ((loadTask) inboxpulldownview.getTag()).cancelall();
        ((loadTask) outboxpulldownview.getTag()).cancelall();
        ((loadTask) favboxpulldownview.getTag()).cancelall();
        super.onDestroy();
    }

}
