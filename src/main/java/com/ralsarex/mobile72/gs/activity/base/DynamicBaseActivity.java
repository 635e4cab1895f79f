/*
 * Builds a list screen with a progress header, a "more" footer, a DynamicListAdapter, a title view
 * and a back button, and tracks paging state for the Page interface. The current page starts at
 * Page.DEFAULT_PAGE (1). hadMorePage reports mHasMore, which starts true.
 */
package com.ralsarex.mobile72.gs.activity.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.adapter.DynamicListAdapter;
import com.ralsarex.mobile72.gs.data.model.Dynamic;
import com.ralsarex.mobile72.gs.task.GeneraTask;
import com.ralsarex.mobile72.gs.task.TaskManager;

import java.util.List;

public class DynamicBaseActivity extends BaseActivity implements Page{

    /**
     * Protected so subclasses can advance or reset it directly as well as through setCurrentPage.
     */
    protected int mCurrentPage = Page.DEFAULT_PAGE;
    private boolean mHasMore = true;
    private View mHeaderView;
    private View mFooterView;
    private ProgressBar mTopGIF;
    private ProgressBar mBottomGIF;

    protected ListView mListView;

    private TextView mBottomText;
    private TextView mTitleView;

    private DynamicListAdapter mAdapter;

    private TaskManager mTaskManager = new TaskManager();
    private GeneraTask<List<Dynamic>> mRetrieveTask;
    private GeneraTask<List<Dynamic>> mMoreTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupViews looks up R.id.list and the title and back views. A content view holding these
        // ids must already be set before this point, or the lookups return null.
        setupViews();
    }

    private void setupViews()
    {
        mListView = (ListView) findViewById(R.id.list);

        mHeaderView = getLayoutInflater().inflate(R.layout.listview_header, null);
        mTopGIF = (ProgressBar) mHeaderView.findViewById(R.id.rectangleProgressBar);
        // The header and footer are added before setAdapter, which older ListView versions
        // require.
        mListView.addHeaderView(mHeaderView, null, true);

        mFooterView = getLayoutInflater().inflate(R.layout.listview_footer, null);
        mBottomGIF = (ProgressBar) mFooterView.findViewById(R.id.rectangleProgressBar);
        mBottomText = (TextView) mFooterView.findViewById(R.id.ask_for_more);
        mListView.addFooterView(mFooterView, null, true);

        mAdapter = new DynamicListAdapter(this);
        mListView.setAdapter(mAdapter);

        mTitleView = (TextView) findViewById(R.id.title_text);

        // The back button only finishes this activity.
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });
    }

    @Override
    public void loadHome() {
    }

    @Override
    public void loadNextPage() {
    }

    @Override
    public void setCurrentPage(int index) {
        mCurrentPage = index;
    }

    @Override
    public int getCurrentPage() {
        return mCurrentPage;
    }

    @Override
    public boolean hadMorePage() {
        return mHasMore;
    }
}
