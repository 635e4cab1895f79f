/*
 * Lists phone numbers stored for the signed-in account and dials one when it is tapped. On start
 * it shows the rows cached by UserDaoImpl, and only if none are cached does it fetch them from the
 * server through RefreshTask. RefreshTask replaces both the cache and the shown list. The refresh
 * button runs the same fetch. Refresh and dialing share the base class's task field, so while
 * either one runs, a request to start the other is ignored.
 */
package com.ralsarex.mobile72.gs.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.dao.impl.UserDaoImpl;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.task.PtpDialTask;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.ralsarex.mobile72.gs.util.CleanUtil;
import com.telnenix.api.school.android.ClientException;

import java.util.ArrayList;
import java.util.List;

/**
 * 亲情号码
 */
public class FamiliarityNumActivity extends BasetaskActivity implements AdapterView.OnItemClickListener {

	private ListView listview;
	private LinearLayout loadingBar;
	private UserDaoImpl userdao;
	/**
	 * Holds the id of the signed-in user; cached rows are stored and queried under it.
	 */
	private long accountid;
	private FamiliarityNumAdapter adapter;
	/**
	 * The adapter reads this field on every call, so assigning a new list and calling
	 * notifyDataSetChanged is enough to show it.
	 */
	private List<User> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.familiaritynum);
		userdao = new UserDaoImpl(this);
		accountid = ChmobileApplication.mUser.id;
		listview = (ListView) findViewById(android.R.id.list);
		loadingBar = (LinearLayout) findViewById(R.id.loadingBar);
		loadingBar.setVisibility(View.GONE);
		findViewById(R.id.titlebtn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FamiliarityNumActivity.this.finish();
			}
		});
		findViewById(R.id.titlebtn_refresh).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dorefresh();
			}
		});
		// Set before the adapter is attached so getCount has a list before initlistview swaps in
		// the cached one.
		data = new ArrayList<User>();
		adapter = new FamiliarityNumAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		initlistview();
	}

	private void dorefresh() {
		// Skipped while an earlier task, either a refresh or a dial, is still running.
		if (CleanUtil.isAsynctaskFinished(task))
			task = new RefreshTask().execute();
	}

	private void initlistview() {
		data = userdao.queryFmlNum(accountid);
		// An empty cache result falls through to a server fetch.
		if (data != null && data.size() > 0)
			adapter.notifyDataSetChanged();
		else
			dorefresh();
	}

	private class RefreshTask extends AsyncTask<Void, Void, List<User>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<User> doInBackground(Void... params) {
			List<User> list = null;
			try {
				list = getApi().QueryTeacherFamiliarityNumber(FamiliarityNumActivity.this);
			} catch (ClientException e) {
				doError(e);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<User> result) {
			super.onPostExecute(result);
			loadingBar.setVisibility(View.GONE);
			// An empty or failed fetch leaves the cache and the shown list as they were.
			if (result != null && result.size() > 0) {
				// Drops the old rows for this account first, so the insert replaces them instead
				// of adding duplicates.
				userdao.deleteFmlNum(accountid);
				for (User u : result) {
					u.accountId = accountid;
					// Shifts each row's type by User.FmlNumTypeBase before storing it. The objects
					// are new from this fetch, so each one is shifted only once.
					u.type += User.FmlNumTypeBase;
				}
				userdao.insertList(result);
				data = result;
				adapter.notifyDataSetChanged();
			} else {
				AlertUtil.showText(FamiliarityNumActivity.this, "暂无亲情号码!");
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The tapped position indexes data, which is the same list the adapter shows.
		if(CleanUtil.isAsynctaskFinished(task)){
			task = PtpDialTask.doPtpDial(this, data.get(arg2).tel);
		}
	}

	private class FamiliarityNumAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;

		public FamiliarityNumAdapter(Context context) {
			mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The position doubles as the item id.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Userviewhold viewhold;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.user_list_item, null);
				viewhold = new Userviewhold();
				viewhold.profile = (ImageView) convertView.findViewById(R.id.profile_image);
				viewhold.name = (TextView) convertView.findViewById(R.id.name);
				viewhold.summary = (TextView) convertView.findViewById(R.id.summary);
				convertView.setTag(viewhold);
			} else {
				viewhold = (Userviewhold) convertView.getTag();
			}
			User user = data.get(position);
			viewhold.name.setText(User.getName(user));
			viewhold.summary.setText(user.tel);
			return convertView;
		}

		private class Userviewhold {

			ImageView profile;
			TextView name;
			TextView summary;
		}
	}

}
