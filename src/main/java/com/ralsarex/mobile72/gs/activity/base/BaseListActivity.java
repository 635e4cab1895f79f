/*
 * Provides a list screen with a header row for reloading and a footer row for loading the next
 * page, run by two background tasks. onCreate checks the intent's user, builds the views, wires
 * clicks and starts the first load. Tapping the header runs getList through RetrieveTask and
 * tapping the footer runs getMore through MoreTask. Both tasks report to one listener, which tells
 * them apart by comparing against the current task fields. It updates the spinners, footer text,
 * adapter and mCurrentPage. Subclasses supply the adapter, the data calls, the title suffix and
 * the item-click action.
 */
package com.ralsarex.mobile72.gs.activity.base;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.adapter.AbstractStreamAdapter;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.task.GeneraTask;
import com.ralsarex.mobile72.gs.task.TaskAdapter;
import com.ralsarex.mobile72.gs.task.TaskListener;
import com.ralsarex.mobile72.gs.task.TaskManager;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.telnenix.api.school.android.ClientException;

import java.text.MessageFormat;
import java.util.List;

/**
 * 列表基类<br>
 * 此列表数据源的类型必须是List，自动添加了header和footer实现顶部底部加载
 */
public abstract class BaseListActivity<T, H> extends BaseActivity {

    /**
     * Reset to Page.DEFAULT_PAGE when a retrieve starts and raised by one only after a non-empty
     * more page. It is protected, so subclass fetch code can read it.
     */
    protected int mCurrentPage = Page.DEFAULT_PAGE;

    private AbstractStreamAdapter<T, H> mAdapter;

    protected ListView mListView;

    private View mHeaderView;

    private View mFooterView;

    private TextView mBottomText;

    private ProgressBar mTopGIF;

    private ProgressBar mBottomGIF;

    protected TextView mTitleView;

    /**
     * Every started task is registered here so that onDestroy can cancel all of them together.
     */
    private TaskManager mTaskManager = new TaskManager();

    /**
     * Only one retrieve and one more task run at a time, and each field holds the latest task. The
     * shared listener compares against these fields to decide which branch to take.
     */
    private GeneraTask<List<T>> mRetrieveTask;

    private GeneraTask<List<T>> mMoreTask;

    protected User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On failure the content view is never set, so no view fields are filled and no load
        // starts.
        if (!checkSomething()) {
            AlertUtil.showText(this,"找不到信息" );
            finish();
        } else {
            setContentView(R.layout.base_listview_layout);
            setupViews();
            registerList(getListView());
            // Subclasses can return false from shuldRetrieve and call doRetrieve themselves later.
            if (shuldRetrieve()) {
                doRetrieve();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The retrieve and more tasks stop with the screen.
        mTaskManager.cancleAll();
    }

    private void setupViews() {
        mListView = (ListView) findViewById(R.id.list);
        // 添加页头
        mHeaderView = getLayoutInflater().inflate(R.layout.listview_header, null);
        mTopGIF = (ProgressBar) mHeaderView.findViewById(R.id.rectangleProgressBar);
        mListView.addHeaderView(mHeaderView, null, true);
        // 添加页脚
        mFooterView = getLayoutInflater().inflate(R.layout.listview_footer, null);
        mBottomGIF = (ProgressBar) mFooterView.findViewById(R.id.rectangleProgressBar);
        mBottomText = (TextView) mFooterView.findViewById(R.id.ask_for_more);
        mListView.addFooterView(mFooterView, null, true);
        // 设置适配器
        mAdapter = getAdapter();
        mListView.setAdapter(mAdapter);

        mTitleView = (TextView) findViewById(R.id.title_text);
        mTitleView.setSelected(true);
        onSetupTitle(mTitleView);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Succeeds only when the intent extras hold a serializable "user". Overrides must still set
     * mUser, because onSetupTitle reads mUser.id and mUser.nickname.
     */
    protected boolean checkSomething() {
        Bundle data = getIntent().getExtras();
        if (null == data) {
            return false;
        }
        mUser = (User) data.getSerializable("user");
        if (mUser == null) {
            AlertUtil.showText(this, "找不到信息.");
            return false;
        }
        return true;
    }

    protected boolean shuldRetrieve() {
        return true;
    }

    protected void onRetrieveFail() {
        AlertUtil.showText(this, MessageFormat.format("获取{0}失败", getSuffix()));
    }

    protected void onSetupTitle(TextView view) {
        String string;
        // Compares against the signed-in user on the application object. With suffix "X", your own
        // list reads "我的X" and another user's reads "<nickname>的X".
        if (mUser.id == ChmobileApplication.mUser.id) {
            string = "我的{0}";
        } else {
            string = mUser.nickname + "的{0}";
        }
        view.setText(MessageFormat.format(string, getSuffix()));
    }

    public AbstractStreamAdapter getListAdapter() {
        return mAdapter;
    }

    public void goTop() {
        // Position 0 is the header view, so selecting 1 shows the first data row at the top.
        mListView.setSelection(1);
    }

    public ListView getListView() {
        return mListView;
    }

    public void showList() {
        mListView.setVisibility(View.VISIBLE);
        findViewById(R.id.empty).setVisibility(View.GONE);
    }

    public void showEmpty() {
        mListView.setVisibility(View.GONE);
        findViewById(R.id.empty).setVisibility(View.VISIBLE);
    }

    private void registerList(ListView list) {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView.getCount includes the header and footer. With 10 data rows, count is
                // 12: position 0 reloads, position 11 loads more, and positions 1 to 10 are items.
                int count = mListView.getCount();
                if (position == 0) {
                    doRetrieve();
                } else if (position == count - 1) {
                    doMore();
                } else {
                    T item = (T) parent.getItemAtPosition(position);
                    onListItemClick(item);
                }
            }
        });
    }

    public void doRetrieve() {
        // A new task starts only if none exists or the last one is no longer RUNNING, so taps
        // during a load are ignored.
        if (null == mRetrieveTask || mRetrieveTask.getStatus() != AsyncTask.Status.RUNNING) {
            mRetrieveTask = new RetrieveTask();
            mRetrieveTask.setTaskListener(mRetrieveListener);
            mRetrieveTask.execute();
            mTaskManager.addTask(mRetrieveTask);
        }
    }

    /**
     * One listener serves both tasks. A task that is not the current field value gets no branch,
     * apart from the top spinner being hidden.
     */
    private TaskListener<List<T>> mRetrieveListener = new TaskAdapter<List<T>>() {

        @Override
        public void onPreExecute(GeneraTask<List<T>> task) {
            if (task == mRetrieveTask) {
                mTopGIF.setVisibility(View.VISIBLE);

                // The page goes back to the default before the fetch, so a later more request
                // starts from the first page again.
                mCurrentPage = Page.DEFAULT_PAGE;

            }
            if (task == mMoreTask) {
                mBottomGIF.setVisibility(View.VISIBLE);
                mBottomText.setText("正在加载...");
            }
        }

        @Override
        public void onPostExecute(GeneraTask<List<T>> task, List<T> result) {
            // The top spinner is hidden after either task finishes.
            mTopGIF.setVisibility(View.GONE);
            if (task == mRetrieveTask) {
                findViewById(R.id.loadingBar).setVisibility(View.GONE);
                // A null result is treated as failure and goes to onRetrieveFail. An empty list
                // shows the empty view instead.
                if (result != null) {
                    // 设置底部提示为 “更多”
                    mBottomText.setText("更多");
                    if (result.size() > 0) {
                        // A non-empty reload is passed to addNew and then scrolls to the first
                        // data row.
                        mAdapter.addNew(result);
                        showList();
                        goTop();
                    } else {
                        showEmpty();
                    }
                } else {
                    onRetrieveFail();
                }
            } else if (task == mMoreTask) {
                mBottomGIF.setVisibility(View.GONE);
                if (result != null) {
                    if (result.size() > 0) {
                        mAdapter.addMore(result);
                        // The page advances only when rows arrived. An empty page keeps it and
                        // shows the no-more text.
                        mCurrentPage++;
                        // 设置底部提示为 “更多”
                        mBottomText.setText("更多");
                    } else {
                        mBottomText.setText(MessageFormat.format("没有更多{0}了", getSuffix()));
                    }
                } else {
                    // 设置底部提示为 获取更多失败
                    mBottomText.setText("获取更多失败");
                }
            }
        }
    };

    /**
     * Runs the subclass's getList inside the task's _doInBackground.
     */
    private class RetrieveTask extends GeneraTask<List<T>> {

        @Override
        public List<T> _doInBackground(Object... params) throws ClientException {
            return getList();
        }
    }

    public void doMore() {
        if (null == mMoreTask || mMoreTask.getStatus() != AsyncTask.Status.RUNNING) {
            mMoreTask = new MoreTask();
            mMoreTask.setTaskListener(mRetrieveListener);
            mMoreTask.execute();
            mTaskManager.addTask(mMoreTask);
        }
    }

    /**
     * Runs the subclass's getMore inside the task's _doInBackground. mCurrentPage has not been
     * raised yet for the page being fetched.
     */
    private class MoreTask extends GeneraTask<List<T>> {

        @Override
        public List<T> _doInBackground(Object... params) throws ClientException {
            return getMore();
        }
    }

    /**
     * The suffix fills the title and the failure and no-more messages through MessageFormat's {0}.
     */
    public abstract String getSuffix();

    /**
     * Called once, in setupViews, and that adapter stays on the list.
     */
    public abstract AbstractStreamAdapter<T, H> getAdapter();

    public abstract List<T> getList() throws ClientException;

    /**
     * A null return shows the get-more failure text and an empty list shows the no-more text.
     */
    public abstract List<T> getMore() throws ClientException;

    public abstract void onListItemClick(T item);

}
