/*
 * Lists a user's friends or recent guests one page at a time. onCreate reads the user id and the
 * list type (1 for guests, 0 for friends) from the intent, sets the title and adapter, and loads
 * the first page, and each pull-to-refresh loads the next. page and pagesize carry paging state
 * between GetUserListTask runs: page advances after each non-empty result and pagesize records its
 * size, so a short page stops further requests. Tapping a row opens that user's space page.
 */
package com.ralsarex.mobile72.gs.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.adapter.UsersAdapter;
import com.ralsarex.mobile72.gs.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.ralsarex.mobile72.gs.util.CleanUtil;
import com.ralsarex.mobile72.gs.widget.PushToRefreshListView;
import com.telnenix.api.school.android.ClientException;

import java.util.List;

public class UsersActivity extends BasetaskActivity implements
		AdapterView.OnItemClickListener {
	public static final String EXTRA_USERTYPE = "usertype";
	public static final String EXTRA_USERID = "userid";
	/**
	 * Number of users requested per page.
	 */
	private final int MAXPAGESIZE = 25;
	private UsersAdapter usersadapter;
	private PushToRefreshListView listview;
	private TextView title;

	private long userid;
	private int usertype = 0;
	private int page = 1;
	/**
	 * Size of the last non-empty page; it starts full so the first load is allowed.
	 */
	private int pagesize = MAXPAGESIZE;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_list);

		Intent intent = getIntent();
		// Missing extras give user id 0 and type 0, the friend list.
		userid = intent.getLongExtra(EXTRA_USERID, 0);
		usertype = intent.getIntExtra(EXTRA_USERTYPE, 0);
		title = (TextView) findViewById(R.id.title);
		if(usertype == 1){
			title.setText("近期访客");
		}else{
			title.setText("好友列表");
		}
		listview = (PushToRefreshListView) findViewById(android.R.id.list);
		listview.setOnRefreshListener(new PushToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				dogetdata();
			}
		});
		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		usersadapter = new UsersAdapter(this, usertype);
		listview.setAdapter(usersadapter);
		listview.setOnItemClickListener(this);
		dogetdata();
	}

	private void dogetdata() {
		// Example: a first page of 25 sets page 2, and a second page of 7 sets page 3 and pagesize
		// 7; the next pull finds 7 < 25, stops the spinner and shows no-more without a request. An
		// empty page leaves pagesize at 25, so later pulls ask again.
		if (pagesize < MAXPAGESIZE) {
			listview.onRefreshComplete();
			AlertUtil.showText(UsersActivity.this, R.string.nomore);
		} else if (CleanUtil.isAsynctaskFinished(task)) {
			task = new GetUserListTask(usertype).execute();
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		// Positions at or past the adapter's count are ignored.
		if(position < usersadapter.getCount()){
			Intent intent = new Intent(UsersActivity.this,UserProfileActivity.class);			
			intent.putExtra(UserProfileActivity.EXTRAS_USER, (User) usersadapter.getItem(position));
			startActivity(intent);
		}
	}
	private class GetUserListTask extends AsyncTask<Void, Void, List<User>> {
		int type;

		public GetUserListTask(int type) {
			this.type = type;
		}

		@Override
		protected List<User> doInBackground(Void... params) {
			List<User> ret = null;
			try {
				// A type other than 0 or 1 returns null, so nothing is added.
				if (type == 1) {
					ret = ChmobileApplication.client.getguests(
							UsersActivity.this, userid,page,MAXPAGESIZE);
				} else if (type == 0) {
					ret = ChmobileApplication.client.getfriends(
							UsersActivity.this, userid,page,MAXPAGESIZE);
				}
			} catch (ClientException e) {
				doError(e);
			}
			return ret;

		}

		@Override
		protected void onPostExecute(List<User> result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			listview.onRefreshComplete();
			// Null means an error already handled by doError and leaves the list unchanged; the
			// spinner and dialog are stopped in either case.
			if (result != null){
				if (result.size() > 0) {
					page++;
					pagesize = result.size();
					usersadapter.add(result);
				}else{
					AlertUtil.showText(UsersActivity.this, R.string.nomore);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("正在获取数据...");
			mProgressDialog.show();
		}
	}
}
