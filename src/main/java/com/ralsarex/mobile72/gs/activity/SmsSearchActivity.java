/*
 * Searches messages by keyword, optionally within a chosen month, and shows the results in a
 * pull-down list. The list's tag holds a loadTask that owns the refresh and load-more tasks;
 * dogetlist starts or restarts these depending on the action, and onDestroy cancels them. dosearch
 * copies the search text into the inherited searchkey field before a search starts, and a month
 * change runs the search again with the current text.
 */
package com.ralsarex.mobile72.gs.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.adapter.SmsAdapter;
import com.ralsarex.mobile72.gs.activity.base.BaseSmsActivity;
import com.ralsarex.mobile72.gs.util.CleanUtil;
import com.ralsarex.mobile72.gs.util.DateFormatUtil;
import com.ralsarex.mobile72.gs.widget.PullDownView;

import java.util.Calendar;

public class SmsSearchActivity extends BaseSmsActivity implements View.OnClickListener, TextWatcher {
    private Button btSearch;
    private Button btSearchClear;
    private Button titlebtn_cancel;
    private LinearLayout searchlist_layout;
    private EditText smssearch_edit;
    private RelativeLayout ll_month;
    private TextView tv_month;
    private PullDownView pulldownview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smssearch);
        // query_type defaults to 1 and tab_page to 2; both are inherited fields, read later by
        // initview and the list tasks.
        query_type=getIntent().getIntExtra("query_type", 1);
        tab_page=getIntent().getIntExtra("tab_page", 2);
        initview();

    }


    private void initview() {
        searchlist_layout = (LinearLayout) this.findViewById(R.id.searchlist_layout);
        smssearch_edit = (EditText) this.findViewById(R.id.smssearch_edit);
        titlebtn_cancel = (Button) findViewById(R.id.titlebtn_cancel);
        btSearch = (Button) this.findViewById(R.id.btSearch);
        btSearchClear = (Button) this.findViewById(R.id.btSearchClear);
        ll_month = (RelativeLayout) findViewById(R.id.ll_month);
        tv_month = (TextView) findViewById(R.id.tv_month);
        tv_month.setOnClickListener(this);
        // The month selector is shown only for tabs other than 2, and it starts at the current
        // month.
        if (tab_page != 2) {
            ll_month.setVisibility(View.VISIBLE);
            tv_month.setText(DateFormatUtil.getmonth2(Calendar.getInstance()));
        }
        btSearch.setOnClickListener(this);
        titlebtn_cancel.setOnClickListener(this);
        btSearchClear.setOnClickListener(this);
        smssearch_edit.addTextChangedListener(this);
        pulldownview=(PullDownView) findViewById(R.id.list);
        pulldownview.setAdapter(new SmsAdapter(this));
        // The loadTask stored as the tag holds this list's running tasks and its tab number.
        pulldownview.setTag(new loadTask(tab_page));
        pulldownview.setOnItemClickListener(this);
        pulldownview.setOnPullDownListener(new PullDownView.OnPullDownListener() {

            @Override
            public void onRefresh() {
                dogetlist(LISTVIEW_ACTION_REFRESH, pulldownview);
            }

            @Override
            public void onLoadMore() {
                dogetlist(LISTVIEW_ACTION_MORE, pulldownview);
            }

        });
    }


    @Override
    public void dogetlist(int action, PullDownView pullDownView) {
        searchlist_layout.setVisibility(View.VISIBLE);
        loadTask t = (loadTask) pullDownView.getTag();
        if (action == LISTVIEW_ACTION_INIT) {
            SmsAdapter adapter = (SmsAdapter) pullDownView.getAdapter();
            adapter.clear();
            t.cancelall();
            pullDownView.reset();
            t.refreshttask = new getlistTask(action, pullDownView, t.tab);
            t.refreshttask.execute();
        } else if (action == LISTVIEW_ACTION_REFRESH) {
            if (CleanUtil.isAsynctaskFinished(t.refreshttask)) {
                t.refreshttask = new getlistTask(action, pullDownView, t.tab);
                t.refreshttask.execute();
            }
        } else if (action == LISTVIEW_ACTION_MORE) {
            if (CleanUtil.isAsynctaskFinished(t.moretask)) {
                t.moretask = new getlistTask(action, pullDownView, t.tab);
                t.moretask.execute();
            }
        }
        // The search action is tested apart from the chain above and restarts the list the same
        // way the init action does.
        if (action == LISTVIEW_ACTION_SEARCH){
            SmsAdapter adapter = (SmsAdapter) pullDownView.getAdapter();
            adapter.clear();
            t.cancelall();
            pullDownView.reset();
            t.refreshttask = new getlistTask(action, pullDownView, t.tab);
            t.refreshttask.execute();
        }
    }


    @Override
    public void onmonthchanged(Calendar calendar) {
        // Changing the month updates the label and repeats the search, which does nothing while
        // the search box is empty.
        tv_month.setText(DateFormatUtil.getmonth2(calendar));
        dosearch();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The clear button is shown only while there is text to clear.
        String str = s.toString();
        if (str.length() == 0)
            btSearchClear.setVisibility(View.INVISIBLE);
        else
            btSearchClear.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.titlebtn_cancel:
            finish();
            break;
        case R.id.tv_month:
            showDialog(DIALOG_MONTHPICKERDIALOG);
            break;
        case R.id.btSearch:
            dosearch();
            break;
        case R.id.btSearchClear:
            smssearch_edit.setText("");
            break;
        }
    }

    private void dosearch() {
        // An empty key leaves the current list as it is.
        searchkey = smssearch_edit.getText().toString();
        if (!TextUtils.isEmpty(searchkey)) {
            dogetlist(LISTVIEW_ACTION_SEARCH, pulldownview);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the list's tasks so they do not deliver results after the screen is gone.
        loadTask t = (loadTask) pulldownview.getTag();
        t.cancelall();
        super.onDestroy();
    }
}
